/*
 * Lists payment profiles with a name, a subtitle and a remote icon. The subtitle is colored by
 * whether the profile is complete, and icons come from the app controller's remote files cache.
 * When an icon is not cached yet, the row shows none, and a callback made for that row fills it in
 * after the download. A tag on the image view, tying it to the profile it shows, guards that
 * callback.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

public class PaymentConfigProfileListAdapter extends ArrayAdapter<PaymentProfile> {

    private final TakseeUIController tuiController;
    private final LayoutInflater inflater;
    private final int itemLayout;
    private final RemoteFilesCache imagesCache;

    public PaymentConfigProfileListAdapter(TakseeUIController tuiController, PaymentProfile[] list) {
        // The controller supplies both the context and the image cache, so the adapter needs it
        // from the start.
        super(tuiController.getContext(), R.layout.item_paymentconfig_profile, list);
        this.tuiController = tuiController;
        this.itemLayout = R.layout.item_paymentconfig_profile;
        this.inflater = (LayoutInflater) tuiController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imagesCache = tuiController.getAppController().getRemoteFilesCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If we weren't given a view, inflate one
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
        }

        // Configure the view
        if (convertView != null) {
            final PaymentProfile entry = getItem(position);
            final TextView txtTitle = (TextView) convertView.findViewById(R.id.itemprofile_title);
            final TextView txtSubtitle = (TextView) convertView.findViewById(R.id.itemprofile_subtitle);
            final ImageView imgView = (ImageView) convertView.findViewById(R.id.itemprofile_img);
            // The tag is set on every bind, before any download starts, so a recycled view always
            // carries its newest entry. A download begun for an earlier entry then finds a
            // mismatch and does nothing.
            imgView.setTag(R.id.itemprofile_img, entry);

            txtTitle.setText(entry.getName());
            txtSubtitle.setText(entry.getSubtitle());

            // Complete profiles get the mid text color and incomplete ones get booking_red. Both
            // branches are needed because a recycled view keeps its previous color.
            if (entry.isComplete()) {
                txtSubtitle.setTextColor(this.getContext().getResources().getColor(R.color.text_mid));
            } else {
                txtSubtitle.setTextColor(this.getContext().getResources().getColor(R.color.booking_red));
            }
            // A missing or empty URL clears the image, so a recycled row never shows an older
            // profile's icon.
            if (ValidationUtils.isNoEmpty(entry.getIconURL())) {
                if (imagesCache.isImageAvailable(entry.getIconURL())) {
                    // Uses the XXHD variant of the cached bitmap. If decoding returns null, the
                    // view is cleared.
                    Bitmap bmp = imagesCache.getCachedBitmapXXHD(entry.getIconURL(), getContext(), false);
                    if (bmp != null) {
                        imgView.setImageDrawable(new BitmapDrawable(getContext().getResources(), bmp));
                    } else {
                        imgView.setImageDrawable(null);
                    }
                } else {
                    // Cleared before the download starts for the same reason: until the file
                    // arrives, the row must not show the icon of the profile it held before.
                    imgView.setImageDrawable(null);
                    // Unlike the address adapter, this callback sets the bitmap straight into the
                    // ImageView captured when the request was made, if that view still shows the
                    // same profile. It runs on the UI thread and does not redraw the list.
                    imagesCache.downloadFile(entry.getIconURL(), new RemoteFileDownloadedCallback() {
                                @Override
                                public void onFileDownloadedOK(String fileName) {
                                    tuiController.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This is a reference comparison with the tagged
                                            // entry. If the row was rebound to any other profile
                                            // while the download ran, this result is dropped.
                                            if (imgView.getTag(R.id.itemprofile_img) != entry) {
                                                return;
                                            }
                                            Bitmap bmp = imagesCache.getCachedBitmapXXHD(entry.getIconURL(), getContext(), false);
                                            // If decoding yields null, the view stays blank, as it
                                            // was cleared above.
                                            if (bmp != null) {
                                                imgView.setImageDrawable(new BitmapDrawable(getContext().getResources(), bmp));
                                            }
                                        }
                                    });
                                }
                            },
                            getContext());
                }
            } else {
                imgView.setImageDrawable(null);
            }
        }
        return convertView;
    }
}
