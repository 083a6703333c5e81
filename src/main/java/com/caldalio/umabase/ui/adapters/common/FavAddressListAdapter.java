/*
 * Shows the user's favorite addresses, one row per entry with its alias, its address and a delete
 * button. Deleting is handed to the favorites scene, and the adapter itself does not remove the
 * entry from its list.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.FavAddress;
import com.caldalio.umabase.ui.scenes.common.FavAddressesScene2;

public class FavAddressListAdapter extends ArrayAdapter<FavAddress> implements ListAdapter {


    private final FavAddressesScene2 callback;
    private final int itemLayout;
    private final LayoutInflater inflater;

    public FavAddressListAdapter(Context context, FavAddress[] list, FavAddressesScene2 callback) {
        super(context, R.layout.item_favaddress, list);
        this.callback = callback;
        this.itemLayout = R.layout.item_favaddress;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If we weren't given a view, inflate one
        if (convertView == null) {
            // Inflation happens only when the list offers no view to reuse.
            convertView = inflater.inflate(itemLayout, parent, false);
        }

        // Configure the view
        if (convertView != null) {
            // Captured as final so that the delete listener, created new on each bind, targets the
            // entry this row shows now rather than one from before the row was recycled.
            final FavAddress entry = getItem(position);
            ((TextView) convertView.findViewById(R.id.itemfavaddress_txt_title)).setText(entry.getAlias());
            ((TextView) convertView.findViewById(R.id.itemfavaddress_txt_address)).setText(entry.getAddress());
            ((ImageView) convertView.findViewById(R.id.itemfavaddress_img_delete)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback._deleteFav(entry);
                        }
                    }
            );
        }
        return convertView;
    }
}
