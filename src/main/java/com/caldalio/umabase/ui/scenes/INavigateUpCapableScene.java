package com.caldalio.umabase.ui.scenes;

/**
 * Escena compatible con presionar el Up al estilo Material Design
 */
public interface INavigateUpCapableScene {

	/**
	 * Handles the action bar Up button, separately from the back key.
	 */
	public void onNavigateUp();
}
