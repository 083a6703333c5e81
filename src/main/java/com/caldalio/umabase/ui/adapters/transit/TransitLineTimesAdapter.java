/*
 * Feeds the timetable RecyclerView from one flat list that mixes period headers and time entries,
 * choosing a holder by each item's type. Binding the last item while the list is not marked
 * complete asks the scene for more data, starting one day after the last period's timestamp. The
 * scene swaps the list with _setItems and ends paging with setComplete; the adapter itself only
 * reads the list.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitLineTimeAbstractListItem;
import com.caldalio.umabase.model.transit.TransitLineTimeEntry;
import com.caldalio.umabase.model.transit.TransitLineTimePeriod;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transit.TransitLineTimesSceneFragment;

import java.util.ArrayList;

public class TransitLineTimesAdapter extends RecyclerView.Adapter<TransitLineTimeAbstractViewHolder> {
    private final TakseeUIController tuiController;
    private ArrayList<TransitLineTimeAbstractListItem> items;
    private final TransitLineTimesSceneFragment transitLineTimesScene;
    /**
     * Once true, binding the last item no longer requests more data.
     */
    private boolean complete = false;

    public TransitLineTimesAdapter(TakseeUIController tuiController, ArrayList<TransitLineTimeAbstractListItem> items, TransitLineTimesSceneFragment transitLineTimesScene) {
        this.tuiController = tuiController;
        this.items = items;
        this.transitLineTimesScene = transitLineTimesScene;
    }

    @NonNull
    @Override
    public TransitLineTimeAbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
        // Type 1 marks a period header; every other type gets an entry holder tinted with the
        // scene's line colour.
        if (viewType == 1) { // period header
            View vHeader = tuiController.inflateView(R.layout.item_transitlinetime_header, parentView, false);
            return new TransitLineTimeHeaderViewHolder(vHeader);
        } else {
            View v = tuiController.inflateView(R.layout.item_transitlinetime_entry, parentView, false);
            return new TransitLineTimeEntryViewHolder(v, transitLineTimesScene.getLineColor());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TransitLineTimeAbstractViewHolder viewHolder, final int position) {
        // If the item at a position does not match the holder's kind, the helpers below leave the
        // holder unbound.
        if (viewHolder instanceof TransitLineTimeEntryViewHolder) {
            _bindEntry((TransitLineTimeEntryViewHolder) viewHolder, position);
        } else if (viewHolder instanceof TransitLineTimeHeaderViewHolder) {
            _bindPeriod((TransitLineTimeHeaderViewHolder) viewHolder, position);
        }

        // Paging fires each time the last position is bound while the list is incomplete, so it
        // can fire again before new items arrive.
        if (!isComplete() && position == items.size() - 1) {
            long lastTS = _findLastTS();
            // One day is 86,400,000 ms, so a last period at 1,000 ms gives a fetch from
            // 86,401,000. When no period is found, 0 is passed unchanged.
            long fetchTs = lastTS > 0 ? (lastTS + (24 * 60 * 60 * 1000)) : lastTS;
            transitLineTimesScene.fetchMoreItemsFromServer(fetchTs);
        }
    }

    /**
     * Scans backward from the end and returns the timestamp of the nearest period whose timestamp
     * is non-zero. It returns 0 when no such period exists or the list is null or empty.
     */
    private long _findLastTS() {
        long lastTS = 0;
        ArrayList<TransitLineTimeAbstractListItem> itemsToSearchIn = items;
        if (itemsToSearchIn != null && !itemsToSearchIn.isEmpty()) {
            int i = itemsToSearchIn.size() - 1;
            while (i >= 0 && lastTS == 0) {
                TransitLineTimeAbstractListItem item = itemsToSearchIn.get(i);
                if (item instanceof TransitLineTimePeriod) {
                    lastTS = ((TransitLineTimePeriod) item).getTimestamp();
                }
                i--;
            }
        }
        return lastTS;
    }

    private void _bindPeriod(TransitLineTimeHeaderViewHolder viewHolder, int position) {
        TransitLineTimeAbstractListItem item = items.get(position);
        if (item == null || !(item instanceof TransitLineTimePeriod)) {
            return;
        }
        viewHolder.bind((TransitLineTimePeriod) item);
    }

    private void _bindEntry(TransitLineTimeEntryViewHolder viewHolder, int position) {
        TransitLineTimeAbstractListItem item = items.get(position);
        if (!(item instanceof TransitLineTimeEntry)) {
            return;
        }

        // An entry ends its period when it is the list's last item or the next item is a header.
        // In [header, entry, entry, header, entry], positions 2 and 4 qualify and position 1 does
        // not.
        boolean isLastItemOfAPeriod = position >= items.size() - 1 || getItemViewType(position + 1) == 1;
        viewHolder.bind((TransitLineTimeEntry) item, isLastItemOfAPeriod);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's own type value decides the holder kind, with 1 meaning a header.
        return items.get(position).getType();
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Only swaps the list reference; this method does not notify the RecyclerView.
     */
    public void _setItems(ArrayList<TransitLineTimeAbstractListItem> items) {
        this.items = items;
    }

    @Nullable
    public TransitLineTimeEntry getTimeEntryAt(int position) {
        // Returns null for a position outside the list or for a header.
        if (position >= 0 && position < getItemCount()) {
            TransitLineTimeAbstractListItem item = items.get(position);
            if (item instanceof TransitLineTimeEntry) {
                return (TransitLineTimeEntry) item;
            }
        }
        return null;
    }
}
