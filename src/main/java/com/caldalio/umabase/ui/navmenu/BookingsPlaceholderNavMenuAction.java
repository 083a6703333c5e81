/*
 * Supplies a navigation-menu row that is only a fixed inflated layout, with no data to bind and no
 * listener attached to it.
 */
package com.caldalio.umabase.ui.navmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class BookingsPlaceholderNavMenuAction extends CustomViewNavigationMenuAction {

    public BookingsPlaceholderNavMenuAction(TakseeUIController tuiController) {
        super(tuiController);
    }

    @Override
    public View getCustomView(LayoutInflater inflater, ViewGroup container) {
        View v=inflater.inflate(R.layout.item_nobookingsplaceholder,container,false);

        return v;
    }

    /**
     * Adds no behaviour once the row is placed in the menu.
     */
    @Override
    public void onCustomViewAddedToLayout(View n) {
    }

}
