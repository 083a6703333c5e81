/*
 * Callback told when an action's icon is set after construction, given the new drawable.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.drawable.Drawable;

public interface OnActionIconReadyListener
{
	
	public void onActionIconReady(Drawable icon);

}
