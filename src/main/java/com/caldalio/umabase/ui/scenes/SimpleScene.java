package com.caldalio.umabase.ui.scenes;

import com.caldalio.umabase.ui.TakseeUIController;

/**
 * Escenas que simplemente se cierran al volver hacia atrás o presionar el botón Up
 */

public class SimpleScene extends Scene implements IBackCapableScene, INavigateUpCapableScene {

	protected SimpleScene(TakseeUIController tuiController, int layoutId, int sceneNameId) {
		super(tuiController, layoutId, sceneNameId,PARENT_OVERRIDE,NO_MENU, true);
	}

	protected SimpleScene(TakseeUIController tuiController, int layoutId) {
		// No title, no action bar.
		super(tuiController,layoutId, NO_TITLE, PARENT_OVERRIDE, NO_MENU, false);
	}


	/**
	 * Back and Up both return to the previous state; back is always reported as handled.
	 */
	public boolean onBack() {
		tuiController.backToPrevState();
		return true;
	}

	@Override
	public void onNavigateUp() {
		onBack();
	}
}
