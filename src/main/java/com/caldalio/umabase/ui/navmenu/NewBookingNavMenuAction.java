/*
 * Menu entry shown as an inflated new-booking button instead of a standard row. After
 * NavMenuController adds the view to the drawer, onCustomViewAddedToLayout wires the button: a tap
 * closes the drawer, starts a new booking and then goes to the home screen. These clicks never
 * pass through the controller's onClick.
 */
package com.caldalio.umabase.ui.navmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class NewBookingNavMenuAction extends CustomViewNavigationMenuAction
{

	public NewBookingNavMenuAction(TakseeUIController tuiController)
	{
		super(tuiController);
	}

	@Override
	public View getCustomView(LayoutInflater inflater, ViewGroup parent)
	{
		// Inflated without attaching; the parent only supplies layout params, and the controller
		// adds the view itself.
		return inflater.inflate(R.layout.item_btnnewbooking, parent, false);
	}

	@Override
	public void onCustomViewAddedToLayout(View customView)
	{
		Button btnNewBooking = (Button) customView.findViewById(R.id.itemnewboooking_btn);
		btnNewBooking.setOnClickListener(new View.OnClickListener()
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
