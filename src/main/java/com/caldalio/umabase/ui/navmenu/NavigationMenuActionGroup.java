/*
 * Menu entry that shows or hides a list of sub-actions. NavMenuController gives it a
 * NavMenuActionGroupView while building the menu, and the collapse methods forward to that view.
 * Before a view is set they do nothing, and isCollapsed reports true. expandedByDefault tells the
 * controller whether to switch the group open when the menu is built.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.drawable.Drawable;

import com.caldalio.umabase.ui.TakseeUIController;

import java.util.ArrayList;

public class NavigationMenuActionGroup extends NavigationMenuAction
{
	private NavMenuActionGroupView view;
	private ArrayList<NavigationMenuAction> subActions;

	private boolean expandedByDefault;
	
	public NavigationMenuActionGroup(final TakseeUIController tuiController, String text, Drawable icon)
	{
		// Groups have no click action; clicking a group toggles it instead.
		super(tuiController, text, icon, null);
	}
	
	/**
	 * Synchronized so that concurrent first adds cannot each create a list; the list starts with
	 * room for four and stays null until the first add.
	 */
	public synchronized void addSubAction(NavigationMenuAction subAction)
	{
		if (subActions == null)
		{
			subActions = new ArrayList<NavigationMenuAction>(4);
		}
		subActions.add(subAction);
	}

	public ArrayList<NavigationMenuAction> getSubActions()
	{
		return subActions;
	}

	public boolean isCollapsed()
	{
		// Reads the field once, so the null check and the call use the same view.
		NavMenuActionGroupView view = this.view;
		return (view == null ? true : view.isCollapsed());
	}
	
	public void switchCollapseStatus(boolean animate)
	{
		NavMenuActionGroupView view = this.view;
		if (view != null)
		{
			view.switchCollapseStatus(animate);
		}
	}

	public NavMenuActionGroupView getView()
	{
		return view;
	}

	public void setView(NavMenuActionGroupView view)
	{
		this.view = view;
	}

	public boolean isExpandedByDefault()
	{
		return expandedByDefault;
	}

	public void setExpandedByDefault(boolean expandedByDefault)
	{
		this.expandedByDefault = expandedByDefault;
	}

	public void collapse(boolean animated)
	{
		NavMenuActionGroupView view = this.view;
		if (view != null && !view.isCollapsed())
		{
			this.view.collapse(animated);
		}
	}
	
}
