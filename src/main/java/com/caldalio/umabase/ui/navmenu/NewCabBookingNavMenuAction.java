/*
 * Same behaviour as the new-booking entry, but it inflates the cab-booking button layout. Its
 * button uses the same view id, so the lookup below finds it. A tap closes the drawer, starts a
 * new booking and goes home, in that order.
 */
package com.caldalio.umabase.ui.navmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class NewCabBookingNavMenuAction extends CustomViewNavigationMenuAction
{

	public NewCabBookingNavMenuAction(TakseeUIController tuiController)
	{
		super(tuiController);
	}

	@Override
	public View getCustomView(LayoutInflater inflater, ViewGroup parent)
	{
		return inflater.inflate(R.layout.item_btnnewcabbooking, parent, false);
	}

	@Override
	public void onCustomViewAddedToLayout(View customView)
	{
		// The id is shared with the other booking button layouts.
		Button btnNewCabBooking = (Button) customView.findViewById(R.id.itemnewboooking_btn);
		btnNewCabBooking.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				tuiController.closeNavMenu();
				tuiController.startNewBooking();
				tuiController.getNavigationController().gotoHome();
			}
		});
	}

}
