/*
 * Feeds an array of transit stops into a RecyclerView, with one inflated row per stop, and hands
 * binding to TransitBusStopHolder together with the UI controller. setStops swaps the array and
 * redraws every row, and a null array shows an empty list.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.ui.TakseeUIController;

public class TransitStopListAdapter extends RecyclerView.Adapter<TransitBusStopHolder> {
    private final TakseeUIController tuiController;
    private TransitBusStop[] stops;

    public TransitStopListAdapter(TakseeUIController controller, TransitBusStop[] stops) {
        tuiController = controller;
        this.stops = stops;
    }

    @Override
    public TransitBusStopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransitBusStopHolder(tuiController.inflateView(R.layout.item_selecttransitstop,
                parent, false));
    }

    @Override
    public void onBindViewHolder(TransitBusStopHolder holder, int position) {
        TransitBusStop item = getStop(position);
        holder.bind(item, tuiController);
    }

    @Override
    public int getItemCount() {
        return (stops == null ? 0 : stops.length);
    }

    public void setStops(TransitBusStop[] stops) {
        this.stops = stops;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position returns null instead of throwing, and so does any position when the
     * array is null, because the count is then 0.
     */
    public TransitBusStop getStop(int pos) {
        return (((pos < 0) || (pos >= getItemCount())) ? null : stops[pos]);
    }
}
