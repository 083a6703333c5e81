/*
 * Base view holder for the parking door list, so one adapter can bind either door rows or title
 * rows through a single shared bind call.
 */
package com.caldalio.umabase.ui.adapters.parking;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.model.parking.AbstractParkingDoorItem;
import com.caldalio.umabase.ui.TakseeUIController;

public abstract class AbstractParkingDoorHolder extends RecyclerView.ViewHolder {

	public AbstractParkingDoorHolder(View v) {
		super(v);
	}

	public abstract void bind(AbstractParkingDoorItem item, final TakseeUIController tuiController);
	
}
