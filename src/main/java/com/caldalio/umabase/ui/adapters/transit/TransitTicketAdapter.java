/*
 * Shows a fixed array of transit tickets in a RecyclerView, inflating a ticket row for each one
 * and binding it through TransitTicketHolder. The tickets and the owning home scene are set once
 * in the constructor and never replaced. Payment details are not requested for these rows.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeScene;

public class TransitTicketAdapter extends RecyclerView.Adapter<TransitTicketHolder> {
    private final TakseeUIController tuiController;
    private final TransitTicket[] tickets;
    private final TransitHomeScene transitHomeScene;

    public TransitTicketAdapter(TakseeUIController tuiController,
                                TransitTicket[] tickets,
                                TransitHomeScene transitHomeScene) {
        this.tuiController = tuiController;
        this.tickets = tickets;
        this.transitHomeScene = transitHomeScene;
    }
    @Override
    public TransitTicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransitTicketHolder(
                tuiController.inflateView(R.layout.item_transitticket, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(TransitTicketHolder holder, int position) {
        // Passing false keeps the payment line hidden in every row of this list.
        holder.bind(_getTicket(position), tuiController, false);
    }
    /**
     * Returns null for a null array or a position past the end, and the holder shows such a row
     * with empty texts.
     */
    private TransitTicket _getTicket(int position) {
        return ((tickets == null) || (tickets.length <= position)) ? null : tickets[position];
    }
    @Override
    public int getItemCount() {
        return (tickets == null) ? 0 : tickets.length;
    }
}
