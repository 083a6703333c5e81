/*
 * Binds a title row by writing the title item's text into the row; any other item clears the text.
 */
package com.caldalio.umabase.ui.adapters.parking;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.model.parking.AbstractParkingDoorItem;
import com.caldalio.umabase.model.parking.ParkingDoorsTitle;
import com.caldalio.umabase.ui.TakseeUIController;

public class ParkingDoorsTitleHolder extends AbstractParkingDoorHolder {

	private final TextView txtTitle;
	
	public ParkingDoorsTitleHolder(View v) {
		super(v);
		// The inflated row view itself must be a TextView, or this cast fails when the holder is
		// created.
		this.txtTitle = (TextView)v;
	}

	@Override
	public void bind(AbstractParkingDoorItem item, final TakseeUIController tuiController) {
		if (item instanceof ParkingDoorsTitle) {
			_bind((ParkingDoorsTitle)item, tuiController);
		}
		else {
			_bind(null, tuiController);
		}
	}
	
	private void _bind(final ParkingDoorsTitle item, final TakseeUIController tuiController) {
		txtTitle.setText(item == null ? null : item.getTitle());
	}
	
}
