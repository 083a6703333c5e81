/*
 * Lists transit titles in a RecyclerView and keeps at most one of them selected. The selection is
 * kept in two places, selectedIndex and a flag on each TransitTitle, and setSelectedItem updates
 * both, then refreshes only the old and new rows. When the list is replaced, setItems moves the
 * selection to an equal title in the new array if one exists, and otherwise clears it.
 * getSelectedItem reads the per-title flags, not the index.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.ui.TakseeUIController;

public class TransitTitleAdapter extends RecyclerView.Adapter<SelectableTransitTitleHolder> {
    private final TakseeUIController tuiController;
    private volatile TransitTitle[] items;
    /**
     * -1 means nothing is selected.
     */
    private volatile int selectedIndex = -1;

    public TransitTitleAdapter(TakseeUIController controller, TransitTitle[] services) {
        tuiController = controller;
        this.items = services;
    }

    @Override
    public SelectableTransitTitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectableTransitTitleHolder(tuiController.inflateView(R.layout.item_selecttransittitle,
                parent, false));
    }

    @Override
    public void onBindViewHolder(SelectableTransitTitleHolder holder, int position) {
        TransitTitle item = getItem(position);
        holder.bind(item);
    }

    public TransitTitle getItem(int pos) {
        return (((pos < 0) || (pos >= getItemCount())) ? null : items[pos]);
    }

    @Override
    public synchronized int getItemCount() {
        return (items == null ? 0 : items.length);
    }

    public boolean isAnyItemSelected() {
        return (selectedIndex >= 0);
    }

    /**
     * An out-of-range position is ignored and the selection stays as it was. Otherwise every
     * title's flag is rewritten, so only the title at pos stays selected.
     */
    public void setSelectedItem(int pos) {
        if ((pos >= 0) && (pos < getItemCount())) {
            int previousSelectedIndex = selectedIndex;
            this.selectedIndex = pos;

            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    items[i]._setSelected(i == pos);
                }
                // The old row is redrawn so it loses its highlight; this is skipped when nothing
                // was selected before.
                if (previousSelectedIndex >= 0) {
                    notifyItemChanged(previousSelectedIndex); // Refresh
                }
                notifyItemChanged(pos); // Refresh
            }
        }
    }

    /**
     * Try to maintain the previous selection
     */
    public void setItems(TransitTitle[] items) {
        // Stays true unless the old selection is found in the new array; in that case the index
        // moves to the new position instead of being reset.
        boolean changeIndex = true;
        try {
            // check if previous selected item inside new list
            if (selectedIndex >= 0) {
                // Reads the old array before it is replaced. If that array is null or shorter than
                // the stored index, the exception is caught below and the selection is reset to
                // -1.
                TransitTitle previousSelected = this.items[selectedIndex];
                if ((items != null) && (items.length != 0)) {
                    // Matching uses equals, so an equal title at another position keeps the
                    // selection. For example, an old selection at index 3 that is found at index 1
                    // sets selectedIndex to 1.
                    int newIndex = _indexOfTitle(items, previousSelected);
                    if (newIndex < 0) { // Not found
                        previousSelected._setSelected(false);
                    } else {
                        selectedIndex = newIndex; // Update
                        items[newIndex]._setSelected(true);
                        changeIndex = false;
                    }
                } else { // no new items
                    previousSelected._setSelected(false);
                }
            }
        } catch (Throwable ignored) {

        }
        if (changeIndex) {
            selectedIndex = -1;
        }
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * A linear scan that returns the first index whose element equals item, or -1 if none does;
     * the loop stops as soon as a match is found. A null element in pitems would throw, and
     * setItems catches that.
     */
    private int _indexOfTitle(TransitTitle[] pitems, TransitTitle item) {
        int ret = -1;

        int len = pitems.length;
        for (int i = 0; ((ret < 0) && (i < len)); i++) {
            if (pitems[i].equals(item)) {
                ret = i;
            }
        }

        return ret;
    }

    /**
     * Copies the array into a local variable first, so a concurrent setItems cannot swap it during
     * the loop. Returns the first flagged title, or null if none is flagged.
     */
    public TransitTitle getSelectedItem() {
        TransitTitle item = null;
        TransitTitle[] xtitles = items;
        if (xtitles != null) {
            for (int i = 0; ((item == null) && (i < xtitles.length)); i++) {
                item = xtitles[i];
                if (!item._isSelected()) {
                    item = null;
                }
            }
        }
        return item;
    }
}
