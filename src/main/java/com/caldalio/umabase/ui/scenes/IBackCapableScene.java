package com.caldalio.umabase.ui.scenes;

/**
 * Escenas que pueden volver atrás
 */

public interface IBackCapableScene {

	/**
	 * Atender la solicitud de ir hacia atrás, retorna true si la escena atendió la solicitud
	 */
	public boolean onBack();
}
