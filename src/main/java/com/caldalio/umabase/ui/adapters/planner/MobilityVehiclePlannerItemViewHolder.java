/*
 * Fills a planner row from the PlannerMobilityVehicle inside a MobilityVehiclePlannerItem. The
 * provider name is the title, the description is built from fuel level and walking distance, the
 * display price fills the price slot, and the vehicle sign goes in the time slot. The vehicle
 * image loads through SceneUtils.setIconFromURL with the shared RemoteFilesCache. A successful
 * load that did not come from the cache triggers, on the UI thread, either an adapter rebind of
 * the captured position or a second icon set with no listener. A null item, or one without a
 * vehicle, clears the texts and the icon.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.planner.MobilityVehiclePlannerItem;
import com.caldalio.umabase.model.planner.PlannerMobilityVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class MobilityVehiclePlannerItemViewHolder extends AbstractPlannerItemViewHolder {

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


    public MobilityVehiclePlannerItemViewHolder(View itemView,
                                                TakseeUIController tuiController,
                                                RemoteFilesCache filesCache) {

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

    public void bind(final MobilityVehiclePlannerItem item, final int position, final PlannerAdapter adapter) {
        // Both the item and its vehicle must be present; otherwise the row falls into the clearing
        // branch.
        if(item != null && item.getVehicle() != null) {
            final PlannerMobilityVehicle veh = item.getVehicle();

            txtName.setText(veh.getProviderName());

            // Builds the description from up to two parts joined by " - ". For example, fuel 72.6
            // gives "73%", and adding a walking distance of "120 m" gives "73% - 120 m". Fuel 0
            // gives just "120 m", and with neither part the description is an empty string.
            String desc = "";
            if(veh.getFuelStatePercentage() > 0) {
                desc = Math.round(veh.getFuelStatePercentage()) + "%";
            }
            if(StringUtils.isNoEmpty(veh.getDisplayWalkingDistance())) {
                if(desc.length() > 0) {
                    desc += " - ";
                }
                desc += veh.getDisplayWalkingDistance();
            }

            txtDesc.setText(desc);
            // This row type has no price description, so the slot is blanked in case a recycled
            // holder still shows one.
            txtPriceDesc.setText("");
            txtPrice.setText(StringUtils.isEmpty(veh.getDisplayPrice()) ? "" : veh.getDisplayPrice());
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(veh.getSign());

            txtNotification.setVisibility(View.GONE);


            disabledMaskLayer.setVisibility(View.INVISIBLE);

            SceneUtils.setIconFromURL(tuiController, filesCache, icon, veh.getVehicleImageURL(), null, -1, new SceneUtils.OnImageReadyListenter() {
                @Override
                public void onImageReady(boolean success, boolean fromCache) {
                    // Only a successful load that did not come from the cache leads to a refresh;
                    // failures and cache hits end here.
                    if (success && !fromCache) {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // With an adapter, notifyItemChanged on the bind-time position
                                // makes the adapter bind this row again; otherwise the icon is set
                                // directly.
                                if (adapter != null) {
                                    adapter.notifyItemChanged(position);
                                } else {
                                    SceneUtils.setIconFromURL(tuiController, filesCache, icon, veh.getVehicleImageURL(), null, -1, null);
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
