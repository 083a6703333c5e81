/*
 * Connects ItemTouchHelper to the address adapter. Rows can be dragged up or down, either after a
 * long press or from the holder's handle, and each step of a drag is applied through moveItem.
 * Swiping is turned off.
 */
package com.caldalio.umabase.ui.adapters.routes;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class EditRouteAddressItemTouchCallback extends ItemTouchHelper.Callback {

    private final EditRouteAddressAdapter adapter;

    public EditRouteAddressItemTouchCallback(EditRouteAddressAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder target) {
        // The return value tells ItemTouchHelper whether the move happened. moveItem rejects
        // positions outside the list, such as NO_POSITION.
        return adapter.moveItem(from.getAdapterPosition(),target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
