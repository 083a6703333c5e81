/*
 * Binds one transfer product type row: name, price texts, an optional struck-through alternative
 * price, an optional ETA, an availability mask with a notice, and an icon loaded through the
 * remote files cache. If the icon arrives after binding and was not already cached, the row is
 * refreshed on the UI thread. The refresh asks the adapter to bind the same position again or,
 * with no adapter, loads the icon once more. With isBookingSummary true, the holder never touches
 * the notification and mask views.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class TransferProdTypeViewHolder extends AbstractPlannerItemViewHolder {

    private TextView txtName;
    private TextView txtPriceDesc;
    private TextView txtDesc;
    private TextView txtPrice;
    private TextView txtAlternativePrice;
    private TextView txtTime;
    private TextView txtNotification;
    private ImageView icon;
    private View disabledMaskLayer;
    /**
     * When true, availability handling is skipped, so the mask and notice keep whatever state the
     * layout or an earlier bind left.
     */
    private final boolean isBookingSummary;
    private final TakseeUIController tuiController;
    private final RemoteFilesCache filesCache;

    public TransferProdTypeViewHolder(View v, final TakseeUIController tuiController, RemoteFilesCache fc, boolean isBookingSummary) {
        super(v);
        txtName = (TextView) v.findViewById(R.id.itemplannertransfer_txt_name);
        txtPriceDesc = (TextView) v.findViewById(R.id.itemplannertransfer_txt_pricedesc);
        txtDesc = (TextView) v.findViewById(R.id.itemplannertransfer_txt_desc);
        txtPrice = (TextView) v.findViewById(R.id.itemplannertransfer_txt_price);
        txtAlternativePrice = (TextView) v.findViewById(R.id.itemplannertransfer_txt_altprice);
        // Set once here because paint flags stay on the view across rebinds.
        txtAlternativePrice.setPaintFlags(txtAlternativePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txtTime = (TextView) v.findViewById(R.id.itemplannertransfer_txt_time);
        txtNotification = (TextView) v.findViewById(R.id.itemplannertransfer_txt_notif);
        icon = (ImageView) v.findViewById(R.id.itemplannertransfer_img_icon);
        disabledMaskLayer = v.findViewById(R.id.itemplannertransfer_v_mask);
        this.tuiController = tuiController;
        this.filesCache = fc;
        this.isBookingSummary = isBookingSummary;
    }

    /**
     * Each branch sets every text and visibility it owns, since a recycled holder still shows its
     * previous row; a null item or product type clears the row.
     */
    public void bind(final TransferProductTypePlannerItem item, final int position, final PlannerAdapter adapter,
                     boolean showEta) {

        if (item != null && item.getProductType() != null) {
            final ProductType pt = item.getProductType();

            txtName.setText(pt.getName());

            txtPriceDesc.setText(pt.getPriceDescription());

            txtDesc.setText(pt.getDescription());

            txtPrice.setText(pt.getPrice());

            // GONE takes no space, so an empty alternative price leaves no gap next to the main
            // price.
            if (StringUtils.isEmpty(pt.getAlternativeDisplayPrice())) {
                txtAlternativePrice.setVisibility(View.GONE);
            } else {
                txtAlternativePrice.setVisibility(View.VISIBLE);
                txtAlternativePrice.setText(pt.getAlternativeDisplayPrice());
            }

            // The ETA shows only when showEta, which the adapter passes from isASAP, is true and
            // the product has ETA text.
            if (showEta && StringUtils.isNoEmpty(pt.getEta())) {
                txtTime.setVisibility(View.VISIBLE);
                txtTime.setText(pt.getEta());
            } else {
                txtTime.setVisibility(View.GONE);
            }

            if (!isBookingSummary) {
                if (pt.isAvailable()) {
                    txtNotification.setVisibility(View.GONE);
                    // INVISIBLE hides the mask but keeps its layout slot, unlike GONE.
                    disabledMaskLayer.setVisibility(View.INVISIBLE);
                } else {
                    // An unavailable type with no notification still gets the mask, only without a
                    // message.
                    if (pt.getNotification() != null) {
                        txtNotification.setVisibility(View.VISIBLE);
                        txtNotification.setText(pt.getNotification().getMessage());
                    } else {
                        txtNotification.setVisibility(View.GONE);
                    }

                    disabledMaskLayer.setVisibility(View.VISIBLE);
                }
            }

            // load bubble icon
            SceneUtils.setIconFromURL(tuiController, filesCache, icon, pt.getIconUrl(), null, -1, new SceneUtils.OnImageReadyListenter() {

                @Override
                public void onImageReady(boolean success, boolean cached) {
                    // refresh the row once an icon that was not ready at bind time arrives
                    if (success && !cached) {
                        // The refresh is posted with runOnUIThread because the view and adapter
                        // calls it makes must run on the UI thread.
                        tuiController.runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                // Binds the captured position again so the row redraws with its
                                // icon. With no adapter the icon is set directly with a null
                                // listener, so no further refresh follows.
                                if (adapter != null)
                                    adapter.notifyItemChanged(position);
                                else
                                    SceneUtils.setIconFromURL(tuiController, filesCache, icon, pt.getIconUrl(), null, -1, null);
                            }
                        });
                    }
                }
            });
        } else {
            txtName.setText("");
            txtPriceDesc.setText("");
            txtDesc.setText("");
            txtPrice.setText("");
            txtAlternativePrice.setVisibility(View.GONE);
            txtTime.setVisibility(View.GONE);
            // Clearing the drawable keeps a recycled row from showing the previous product's icon.
            icon.setImageDrawable(null);

            if (!isBookingSummary) {
                txtNotification.setVisibility(View.GONE);
                disabledMaskLayer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
