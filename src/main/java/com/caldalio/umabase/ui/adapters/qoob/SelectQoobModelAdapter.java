/*
 * Lists vehicle models for selection. The list starts empty, and setItems replaces the whole array
 * and redraws every row. getItem is public, so code outside the adapter can map a row position
 * back to its model.
 */
package com.caldalio.umabase.ui.adapters.qoob;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.ui.TakseeUIController;

public class SelectQoobModelAdapter extends RecyclerView.Adapter<QoobVehicleModelHolder> {

    private final TakseeUIController tuiController;
    private QoobVehicleModel[] items = null;

    public SelectQoobModelAdapter(TakseeUIController tuiController){
        this.tuiController = tuiController;
    }

    @Override
    public QoobVehicleModelHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QoobVehicleModelHolder(tuiController.inflateView(R.layout.item_qoobmodel,viewGroup,false));
    }

    public QoobVehicleModel getItem(int position){
        // Positions below zero or at or past the count return null. While the array is null the
        // count is 0, so every position returns null and the holder shows an empty row.
        return position >= 0 && position < getItemCount() ? items[position] : null;
    }

    @Override
    public void onBindViewHolder(QoobVehicleModelHolder qoobVehicleModelHolder, int i) {
        qoobVehicleModelHolder.bind(getItem(i));
    }

    public void setItems(QoobVehicleModel[] items){
        this.items = items;
        // A full refresh is used because the new array may differ from the old one in both length
        // and content.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }
}
