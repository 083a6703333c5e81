/*
 * Base for menu actions that draw their own row. The three extra NavigationMenuAction constructor
 * values are passed as null. Subclasses supply the row through getCustomView, and the subclasses
 * here attach click listeners in onCustomViewAddedToLayout.
 */
package com.caldalio.umabase.ui.navmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalio.umabase.ui.TakseeUIController;

abstract public class CustomViewNavigationMenuAction extends NavigationMenuAction {

    public CustomViewNavigationMenuAction(TakseeUIController tuiController) {
        super(tuiController,null,null,null);
    }


    abstract public View getCustomView(LayoutInflater inflater, ViewGroup container);

    abstract public void onCustomViewAddedToLayout(View n);

}
