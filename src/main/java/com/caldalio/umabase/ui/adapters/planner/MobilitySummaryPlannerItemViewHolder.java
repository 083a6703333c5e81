/*
 * Fills a planner row from a PlannerVehicleSummary. bind copies the summary's title, description,
 * price texts and subtitle into the row's text views, then starts an icon load through
 * SceneUtils.setIconFromURL with the shared RemoteFilesCache. When a load succeeds from the
 * network rather than the cache, the listener moves to the UI thread. There it either asks the
 * adapter to rebind this position or, with no adapter, sets the icon again with no listener. A
 * null item clears the texts and the icon instead.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.planner.PlannerVehicleSummary;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

public class MobilitySummaryPlannerItemViewHolder extends AbstractPlannerItemViewHolder {

    private TextView txtName;

    private TextView txtPriceDesc;
    private TextView txtDesc;
    private TextView txtPrice;
    private TextView txtTime;
    private TextView txtNotification;
    private ImageView icon;
    private View disabledMaskLayer;
    private final TakseeUIController tuiController;
    private final RemoteFilesCache filesCache;
    /**
     * Looks up the same view IDs as MobilityVehiclePlannerItemViewHolder, so both holders expect
     * the same row layout.
     */
    public MobilitySummaryPlannerItemViewHolder(View itemView, TakseeUIController tuiController, RemoteFilesCache filesCache) {
        super(itemView);

        txtName = itemView.findViewById(R.id.itemplannermobveh_txt_name);
        txtPriceDesc = itemView.findViewById(R.id.itemplannermobveh_txt_pricedesc);
        txtDesc = itemView.findViewById(R.id.itemplannermobveh_txt_desc);
        txtPrice = itemView.findViewById(R.id.itemplannermobveh_txt_price);
        txtTime = itemView.findViewById(R.id.itemplannermobveh_txt_time);
        txtNotification = itemView.findViewById(R.id.itemplannermobveh_txt_notif);
        icon = itemView.findViewById(R.id.itemplannermobveh_img_icon);
        disabledMaskLayer = itemView.findViewById(R.id.itemplannermobveh_v_mask);

        this.tuiController = tuiController;
        this.filesCache = filesCache;
    }

    public void bind(final PlannerVehicleSummary item, final int position, final PlannerAdapter adapter) {
        if(item != null) {
            txtName.setText(item.getTitle());

            txtDesc.setText(item.getDescription());
            txtPriceDesc.setText(item.getPriceDescription());
            txtPrice.setText(item.getFare());
            txtTime.setText(item.getSubtitle());
            // Holders are recycled, so the visibility of the time, notification and mask views is
            // set on every bind rather than left to the inflated state.
            txtTime.setVisibility(View.VISIBLE);

            txtNotification.setVisibility(View.GONE);

            disabledMaskLayer.setVisibility(View.INVISIBLE);

            SceneUtils.setIconFromURL(tuiController, filesCache, icon, item.getIconURL(), null, -1, new SceneUtils.OnImageReadyListenter() {
                @Override
                public void onImageReady(boolean success, boolean fromCache) {
                    // Only a successful load that did not come from the cache leads to a refresh;
                    // failures and cache hits end here.
                    if(success && !fromCache) {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // position is the value captured when bind ran, so
                                // notifyItemChanged targets the row this holder showed when the
                                // load began.
                                if(adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                                else {
                                    SceneUtils.setIconFromURL(tuiController, filesCache, icon, item.getIconURL(), null, -1, null);
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            txtName.setText("");
            txtPriceDesc.setText("");
            txtDesc.setText("");
            txtPrice.setText("");

            txtTime.setVisibility(View.GONE);

            icon.setImageDrawable(null);
        }
    }
}
