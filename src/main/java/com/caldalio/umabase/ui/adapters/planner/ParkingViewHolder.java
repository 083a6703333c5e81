/*
 * Fills a package-private parking row from the Parking inside a ParkingPlannerItem: name, address,
 * display price and display distance, with the description line always blank. Its thumbnail loads
 * through SceneUtils.setIconFromURL and the shared RemoteFilesCache. When a load succeeds without
 * a cache hit, the listener moves to the UI thread and either has the adapter rebind the captured
 * position or sets the icon again with no listener. A missing item or parking clears all five
 * texts and the icon.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.planner.ParkingPlannerItem;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

class ParkingViewHolder extends AbstractPlannerItemViewHolder {

    private TextView txtName;

    private TextView txtMain;
    private TextView txtDesc;
    private TextView txtPrice;
    private TextView txtTime;
    private ImageView icon;
    private final TakseeUIController tuiController;
    private final RemoteFilesCache filesCache;

    public ParkingViewHolder(View itemView, TakseeUIController tuiController, RemoteFilesCache filesCache) {
        super(itemView);

        txtName = itemView.findViewById(R.id.itemplannerparking_txt_name);
        txtMain = itemView.findViewById(R.id.itemplannerparking_txt_main);
        txtDesc = itemView.findViewById(R.id.itemplannerparking_txt_desc);
        txtPrice = itemView.findViewById(R.id.itemplannerparking_txt_price);
        txtTime = itemView.findViewById(R.id.itemplannerparking_txt_time);
        icon = itemView.findViewById(R.id.itemplannerparking_img_icon);

        this.tuiController = tuiController;
        this.filesCache = filesCache;
    }

    public void bind(final ParkingPlannerItem item, final int position, final PlannerAdapter adapter) {
        if(item != null && item.getParking() != null) {
            final Parking p = item.getParking();

            txtName.setText(p.getParkingName());
            txtMain.setText(p.getAddress());
            // This row has no description source, so the line is cleared on each bind to drop any
            // text a recycled holder may still show.
            txtDesc.setText("");
            txtPrice.setText(p.getDisplayPrice());
            txtTime.setText(p.getDisplayDistance());

            SceneUtils.setIconFromURL(tuiController, filesCache, icon, p.getImageThumbURL(), null, -1, new SceneUtils.OnImageReadyListenter() {
                @Override
                public void onImageReady(boolean success, boolean fromCache) {
                    // Nothing happens on a failed load or when the thumbnail came from the cache.
                    if(success && !fromCache) {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                                else {
                                    SceneUtils.setIconFromURL(tuiController, filesCache, icon, p.getImageThumbURL(), null, -1, null);
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            txtName.setText("");
            txtMain.setText("");
            txtDesc.setText("");
            txtPrice.setText("");
            txtTime.setText("");
            icon.setImageDrawable(null);
        }
    }
}
