/*
 * Backs the route editor's address list, editing the passed-in list in place. Reordering comes
 * from an ItemTouchHelper drag through moveItem, while deletes and address taps come from the row
 * holders. After a move or a delete the scene is told through _onAddressesChanged. The touch
 * helper is set after construction so that holders can start drags from their handle.
 */
package com.caldalio.umabase.ui.adapters.routes;

import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.routes.EditRouteScene;

import java.util.ArrayList;

public class EditRouteAddressAdapter extends RecyclerView.Adapter<EditRouteAddressHolder> {

    private final TakseeUIController tuiController;
    private final EditRouteScene editRouteScene;
    private final ArrayList<BookingAddress> addresses;
    private final boolean editable;
    private ItemTouchHelper itemTouchHelper;

    public EditRouteAddressAdapter(TakseeUIController tuiController,ArrayList<BookingAddress> addresses, boolean editable, EditRouteScene editRouteScene){
        this.tuiController = tuiController;
        this.addresses = addresses;
        this.editable = editable;
        this.editRouteScene = editRouteScene;
    }

    @Override
    public EditRouteAddressHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EditRouteAddressHolder(tuiController.inflateView(R.layout.item_editroute_address, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(EditRouteAddressHolder editRouteAddressHolder, int i) {
        editRouteAddressHolder.bind(_getItem(i),tuiController, editable, i, this);
    }

    /**
     * Returns null for a null list or an out-of-range position; the holder then clears the row.
     */
    private BookingAddress _getItem(int position){
        return addresses != null && addresses.size() > position ? addresses.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }

    public boolean moveItem(int from, int to){
        boolean result = false;
        if(addresses != null && from >= 0 && from < addresses.size() && to >= 0 && to < addresses.size()){
            // Moves by repeated adjacent swaps so the items in between shift by one. Moving 0 to 2
            // in [A, B, C] gives [B, A, C] and then [B, C, A].
            if (from < to) {
                for (int i = from; i < to; i++) {
                    _swap(i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    _swap(i, i - 1);
                }
            }
            notifyItemMoved(from, to);
            // Every row is rebound because each row's icon and hint depend on its position, and a
            // move can change which rows are first and last.
            notifyItemRangeChanged(0,getItemCount());
            // Called only after the list and the notifications are updated, so the scene sees the
            // new order.
            editRouteScene._onAddressesChanged();
            result = true;
        }
        return result;
    }

    public boolean deleteItem(int position){
        boolean result = false;
        if(addresses != null && position >= 0 && position < addresses.size()){
            // A full refresh is needed because removing an item shifts later positions and can
            // change which row is last.
            addresses.remove(position);
            notifyDataSetChanged();
            result = true;
            editRouteScene._onAddressesChanged();
        }
        return result;
    }

    private void _swap(int p1, int p2){
        final BookingAddress tmp = addresses.get(p1);
        addresses.set(p1, addresses.get(p2));
        addresses.set(p2,tmp);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    public void _selectAddressAt(int adapterPosition) {
        editRouteScene.onRequestAddressSelection(adapterPosition);
    }

    public void addNewDestionation() {
        // The empty address is appended last, so it takes the destination icon and the end hint.
        addresses.add(new BookingAddress());
        notifyDataSetChanged();
    }
}
