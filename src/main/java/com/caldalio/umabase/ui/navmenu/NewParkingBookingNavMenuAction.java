/*
 * Menu entry shown as an inflated parking-booking button. Once the controller adds the view, a tap
 * closes the drawer and then opens the parking-booking web screen. That screen gets the URL from
 * the app controller's parking booking manager. The button is found by the same view id the other
 * booking buttons use.
 */
package com.caldalio.umabase.ui.navmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class NewParkingBookingNavMenuAction extends CustomViewNavigationMenuAction
{	

	public NewParkingBookingNavMenuAction(TakseeUIController tuiController)
	{
		super(tuiController);
	}

	@Override
	public View getCustomView(LayoutInflater inflater, ViewGroup parent)
	{
		return inflater.inflate(R.layout.item_btnnewparkingbooking, parent, false);
	}

	@Override
	public void onCustomViewAddedToLayout(View customView)
	{
		Button btnNewParkingBooking = (Button) customView.findViewById(R.id.itemnewboooking_btn);
		btnNewParkingBooking.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				tuiController.closeNavMenu();
				tuiController.getNavigationController().gotoNewParkingBookingWeb(
						tuiController.getAppController().getParkingBookingManager().getNewParkingBookingURL(true),
						false);
			}
		});
	}

}
