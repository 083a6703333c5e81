/*
 * Fills a parking summary row from the ParkingPlannerSummary inside a ParkingSummaryPlannerItem.
 * Title, subtitle and description go on three lines, followed by the fare with its optional price
 * description. The icon loads through SceneUtils.setIconFromURL and the shared RemoteFilesCache. A
 * successful download that did not come from the cache triggers, on the UI thread, an adapter
 * rebind of the captured position or, with no adapter, a second icon set with no listener. A
 * missing item or summary clears every text and the icon.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.planner.ParkingPlannerSummary;
import com.caldalio.umabase.model.planner.ParkingSummaryPlannerItem;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class ParkingSummaryViewHolder extends AbstractPlannerItemViewHolder {

    private final TextView txtName;

    private final TextView txtLine2;
    private final TextView txtLine3;
    private final TextView txtPrice;
    private final TextView txtPriceDesc;
    private final ImageView icon;
    private final TakseeUIController tuiController;
    private final RemoteFilesCache filesCache;

    public ParkingSummaryViewHolder(View itemView, TakseeUIController tuiController, RemoteFilesCache filesCache) {
        super(itemView);

        // Uses itemplannerparking view IDs, several of which ParkingViewHolder also looks up, so
        // both expect layouts that carry those IDs.
        txtName = itemView.findViewById(R.id.itemplannerparking_txt_name);

        txtLine2 = itemView.findViewById(R.id.itemplannerparking_txt_line2);
        txtLine3 = itemView.findViewById(R.id.itemplannerparking_txt_line3);
        txtPrice = itemView.findViewById(R.id.itemplannerparking_txt_price);
        txtPriceDesc = itemView.findViewById(R.id.itemplannerparking_txt_pricedesc);
        icon = itemView.findViewById(R.id.itemplannerparking_img_icon);

        this.tuiController = tuiController;
        this.filesCache = filesCache;
    }

    public void bind(final ParkingSummaryPlannerItem item, final int position, final PlannerAdapter adapter) {
        if(item != null && item.getSummary() != null) {
            final ParkingPlannerSummary p = item.getSummary();
            txtName.setText(p.getTitle());
            txtLine2.setText(p.getSubtitle());
            txtLine3.setText(p.getDescription());

            txtPrice.setText(p.getFare());
            // The price description is written as an empty string when isNoEmpty rejects it, so a
            // recycled row never keeps the previous item's text.
            if(StringUtils.isNoEmpty(p.getPriceDescription())) {
                txtPriceDesc.setText(p.getPriceDescription());
            }
            else {
                txtPriceDesc.setText("");
            }

            SceneUtils.setIconFromURL(tuiController, filesCache, icon, p.getIconURL(), null, -1, new SceneUtils.OnImageReadyListenter() {
                @Override
                public void onImageReady(boolean success, boolean fromCache) {
                    // Failures and cache hits stop here; only a fresh successful download
                    // refreshes the row.
                    if(success && !fromCache) {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(adapter != null) {
                                    // notifyItemChanged makes the adapter bind this position
                                    // again, using the position captured when bind ran.
                                    adapter.notifyItemChanged(position);
                                }
                                else {
                                    SceneUtils.setIconFromURL(tuiController, filesCache, icon, p.getIconURL(), null, -1, null);
                                }
                            }
                        });
                    }
                }
            });

        }
        else {
            txtName.setText("");
            txtLine2.setText("");
            txtLine3.setText("");
            txtPrice.setText("");
            txtPriceDesc.setText("");
            icon.setImageDrawable(null);
        }
    }
}
