/*
 * Menu entry that NavMenuController draws as a travel-program row with its own layout. It differs
 * from a plain action only by registering an icon-ready listener at construction, so an icon set
 * later through setIcon is forwarded to that listener.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.TakseeUIController;

public class TravelProgramMenuAction extends NavigationMenuAction
{

	public TravelProgramMenuAction(TakseeUIController tuiController, String text, Drawable icon,	NavMenuRunnable onClickAction, OnActionIconReadyListener onIconReadyListener)
	{
		super(tuiController, text, icon, onClickAction);
		setOnIconReadyListener(onIconReadyListener);
	}

}
