/*
 * RecyclerView adapter over an array of door list items, where each item's type chooses between a
 * title row holder and a door row holder. getItemViewType reads the item's type,
 * onCreateViewHolder inflates the matching layout through the UI controller, and onBindViewHolder
 * passes the item to that holder's bind. A null array or an out-of-range position gives a null
 * item, which the holders render as blank.
 */
package com.caldalio.umabase.ui.adapters.parking;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.AbstractParkingDoorItem;
import com.caldalio.umabase.model.parking.ParkingDoor;
import com.caldalio.umabase.ui.TakseeUIController;

public class ParkingDoorListAdapter extends RecyclerView.Adapter<AbstractParkingDoorHolder> {
	
	private final TakseeUIController tuiController;
	private AbstractParkingDoorItem[] items;
	
	public ParkingDoorListAdapter(final TakseeUIController tuiController, AbstractParkingDoorItem[] items) {
		this.tuiController = tuiController;
		this.items = items;
	}
	
	@Override
	public AbstractParkingDoorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AbstractParkingDoorHolder res;
		// View type 1 is the title row
		if (viewType == 1)
			res = new ParkingDoorsTitleHolder(tuiController.inflateView(R.layout.item_parkingdoortitle, parent, false));
		else			
			res = new ParkingDoorHolder(tuiController.inflateView(R.layout.item_parkingdoor, parent, false));
		return res;
	}
	
	@Override
	public void onBindViewHolder(AbstractParkingDoorHolder holder, final int position) {
		holder.bind(_getItem(position), tuiController);
	}

	private AbstractParkingDoorItem _getItem(final int position) {
		// A null array or a position past the end gives null instead of throwing.
		return items != null && items.length > position ? items[position] : null;
	}

	public ParkingDoor getDoor(int position) {
		AbstractParkingDoorItem res = _getItem(position);
		return res instanceof ParkingDoor ? (ParkingDoor)res : null;
	}

	@Override
	public int getItemViewType(int position) {
		AbstractParkingDoorItem item = _getItem(position);
		// Null items map to type 0, which onCreateViewHolder treats as a door row.
		return item == null ? 0 : item.getItemType();
	}
	
	@Override
	public int getItemCount() {
		return items == null ? 0 : items.length;
	}

	public void setItems(AbstractParkingDoorItem[] items) {
		this.items = items;
		// The whole array is replaced without any per-item change information, so a full refresh
		// is needed.
		notifyDataSetChanged();
	}

}
