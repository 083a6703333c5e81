/*
 * Marker entry with no controller, text, icon or click action; NavMenuController draws it as a
 * thin divider.
 */
package com.caldalio.umabase.ui.navmenu;

public class NavMenuSeparator extends NavigationMenuAction
{
	
	public NavMenuSeparator()
	{
		super(null, null, null, null);
	}

	
}
