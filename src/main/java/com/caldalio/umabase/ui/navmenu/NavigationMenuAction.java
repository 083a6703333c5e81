/*
 * Holds one menu entry: its label, optional icon, the UI controller and a NavMenuRunnable invoked
 * by run(). NavMenuController reads the text and icon when building rows and calls run() after the
 * drawer closes. An icon can arrive later through setIcon, which pushes it to any registered
 * OnActionIconReadyListener. The listener, click action and controller fields are volatile, so a
 * write made on one thread is seen by readers on another.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.TakseeUIController;

public class NavigationMenuAction
{
	private String text;
	private Drawable icon;
	private volatile OnActionIconReadyListener onIconReadyListener;
	
	private volatile NavMenuRunnable onClickAction;
	
	protected volatile TakseeUIController tuiController;
	
	
	public NavigationMenuAction(final TakseeUIController tuiController, String text, Drawable icon, NavMenuRunnable onClickAction)
	{
		this.tuiController = tuiController;
		this.text = text;
		this.icon = icon;
		this.onClickAction = onClickAction;
	}
	
	public String getText()
	{
		return text;
	}
	
	public Drawable getIconDrawable()
	{
		return icon;
	}
	
	public void setOnIconReadyListener(OnActionIconReadyListener onIconReadyListener)
	{
		this.onIconReadyListener = onIconReadyListener;
	}

	/**
	 * Does nothing when no click action is set, as for separators and groups.
	 */
	public void run()
	{
		if (onClickAction != null)
		{
			onClickAction.run(tuiController);
		}
	}

	public void setIcon(Drawable icon)
	{
		this.icon = icon;
		// The listener is called even when the new icon is null.
		if (onIconReadyListener != null)
		{
			onIconReadyListener.onActionIconReady(icon);
		}
	}

	public void setOnClickAction(NavMenuRunnable onClickAction)
	{
		this.onClickAction = onClickAction;
	}

	public NavMenuRunnable getOnClickAction()
	{
		return onClickAction;
	}
}
