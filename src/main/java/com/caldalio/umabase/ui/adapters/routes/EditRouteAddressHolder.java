/*
 * Binds one address row of the route editor. In editable mode, tapping the text asks the adapter
 * to select that address, and touching the handle starts an ItemTouchHelper drag. The delete icon,
 * offered only when there are more than two addresses, removes the row after a short delay.
 * Non-editable rows hide the handle and delete icon and are made non-clickable.
 */
package com.caldalio.umabase.ui.adapters.routes;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;

public class EditRouteAddressHolder extends RecyclerView.ViewHolder {

    private final TextView txtAddress;
    private final ImageView imgIcon, imgDrag, imgDelete;

    public EditRouteAddressHolder(View view){
        super(view);
        txtAddress = (TextView) view.findViewById(R.id.itemeditrouteaddress_txt);
        imgIcon = (ImageView) view.findViewById(R.id.itemeditrouteaddress_img_icon);
        imgDrag = (ImageView) view.findViewById(R.id.itemeditrouteaddress_img_drag);
        imgDelete = (ImageView) view.findViewById(R.id.itemeditrouteaddress_img_delete);
    }

    public void bind(final BookingAddress address, final TakseeUIController tuiController, boolean editable, final int position, final EditRouteAddressAdapter adapter){
        // A null address clears the row; the handle keeps its space while invisible, but the
        // delete icon is removed from layout.
        if(address == null){
            txtAddress.setText("");
            imgIcon.setImageDrawable(null);
            imgDrag.setVisibility(View.INVISIBLE);
            imgDelete.setVisibility(View.GONE);
        }else{
            // Listeners read the position from this holder when they fire, not the position
            // captured at bind time, which can be stale after drags or deletes.
            final EditRouteAddressHolder thisHolder = this;
            txtAddress.setText(address.getDesc());
            // Only the first row gets the start hint; every other row shows the end hint.
            txtAddress.setHint(position == 0 ? R.string.editroute_selectStart : R.string.editroute_selectEnd);
            // The icon depends on both position and count, which is why the adapter rebinds every
            // row after a move.
            imgIcon.setImageResource(_getAddressIcon(position, adapter.getItemCount()));
            if(editable){
                txtAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter._selectAddressAt(thisHolder.getAdapterPosition());
                    }
                });
                imgDrag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only ACTION_DOWN starts a drag. Returning false lets the touch event
                        // continue to the view's own handling.
                        if(adapter.getItemTouchHelper() != null && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
                            adapter.getItemTouchHelper().startDrag(thisHolder);
                        }
                        return false;
                    }
                });
                // Deletion is offered only when there are more than two addresses, so a route
                // always keeps at least two.
                if(adapter.getItemCount() > 2){
                    imgDelete.setVisibility(View.VISIBLE);
                    imgDelete.setClickable(true);
                    imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The delete runs about 100 ms after the click, on the UI thread. The
                            // position is read again at that moment and must still match the
                            // clicked one, and the route must still have more than two addresses.
                            final int clickedPosition = thisHolder.getAdapterPosition();
                            AsyncUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // An interrupt only ends the wait early; the UI-thread check
                                    // still runs afterwards.
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                    tuiController.runOnUIThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            int currentPosition = thisHolder.getAdapterPosition();
                                            if(currentPosition == clickedPosition && adapter.getItemCount() > 2){
                                                adapter.deleteItem(currentPosition);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }else{
                    // INVISIBLE keeps the icon's space in layout, unlike the GONE used for null
                    // and non-editable rows.
                    imgDelete.setVisibility(View.INVISIBLE);
                }
            }else{
                txtAddress.setClickable(false);
                imgDrag.setVisibility(View.INVISIBLE);;
                imgDelete.setVisibility(View.GONE);
                imgDelete.setClickable(false);;
            }
        }
    }

    /**
     * The second argument is the item count. Position 0 gets the pick icon, position count minus 1
     * the dest icon, and any other row a third icon. With 3 addresses, rows 0, 1 and 2 get pick,
     * third and dest. With a single address, position 0 takes precedence.
     */
    private int _getAddressIcon(int position, int lastItemIndex){
        return (position == 0) ? R.drawable.bookingmap2_pick : (position == lastItemIndex - 1) ? R.drawable.bookingmap2_dest : R.drawable.historicbooking_pick;
    }
}
