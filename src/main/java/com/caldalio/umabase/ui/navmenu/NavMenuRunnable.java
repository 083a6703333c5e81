/*
 * Callback run when a menu action is chosen, given the UI controller to act through.
 */
package com.caldalio.umabase.ui.navmenu;

import com.caldalio.umabase.ui.TakseeUIController;

public interface NavMenuRunnable
{

	public void run(TakseeUIController tuiController);
	
}
