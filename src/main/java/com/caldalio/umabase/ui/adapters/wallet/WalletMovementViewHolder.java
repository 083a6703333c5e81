/*
 * Shows one wallet movement row: title, amount, time, an arrow only for movements tied to a
 * booking, and an icon loaded from a URL. The icon comes from the shared RemoteFilesCache when it
 * is already stored. Otherwise the slot is cleared and a download starts, and its success callback
 * makes the adapter redraw this position, so the next bind finds the image in the cache.
 */
package com.caldalio.umabase.ui.adapters.wallet;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.WalletMovement;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

public class WalletMovementViewHolder extends WalletMovementAbstractViewHolder {

    private ImageView imgIcon;
    private ImageView imgNext;
    private TextView txtTitle;
    private TextView txtAmount;
    private TextView txtTime;

    private RemoteFilesCache imagesCache;
    private WalletMovementAdapter adapter;

    public WalletMovementViewHolder(View v, RemoteFilesCache cache, WalletMovementAdapter adapter) {
        super(v);

        imgIcon = v.findViewById(R.id.itemwalletmov_img_icon);
        imgNext = v.findViewById(R.id.itemwalletmov_img_next);
        txtTitle = v.findViewById(R.id.itemwalletmov_txt_title);
        txtAmount = v.findViewById(R.id.itemwalletmov_txt_amount);
        txtTime = v.findViewById(R.id.itemwalletmov_txt_time);

        this.imagesCache = cache;
        this.adapter = adapter;
    }

    public void bind(WalletMovement wm, final int position) {

        // A null movement clears every view, so a recycled row shows nothing left over from its
        // earlier bind.
        if (wm == null){
            imgIcon.setImageDrawable(null);
            imgNext.setVisibility(View.INVISIBLE);
            txtTitle.setText("");
            txtAmount.setText("");
            txtTime.setText("");
        } else {

            // The arrow needs a positive family and a non-null positive booking id; family 2 with
            // booking id 0 keeps it hidden. INVISIBLE keeps its space, so the row layout does not
            // shift.
            if (wm.getFamily() > 0 && wm.getBookingId() != null && wm.getBookingId() > 0){
                imgNext.setVisibility(View.VISIBLE);
            } else {
                imgNext.setVisibility(View.INVISIBLE);
            }
            txtTitle.setText(wm.getTitle());
            txtAmount.setText(wm.getFormattedAmount());
            txtTime.setText(wm.getFormattedDate());

            // icon
            if (ValidationUtils.isNoEmpty(wm.getIconURL())) {
                if (imagesCache.isImageAvailable(wm.getIconURL())) {
                    // The cache may still return null after reporting the image available, and
                    // that case also clears the icon.
                    Bitmap bmp = imagesCache.getCachedBitmap(wm.getIconURL(), itemView.getContext(), false);
                    if (bmp != null) {
                        BitmapDrawable bmpd;
                        bmpd = new BitmapDrawable(itemView.getContext().getResources(), bmp);
                        imgIcon.setImageDrawable(bmpd);
                    } else {
                        imgIcon.setImageDrawable(null);
                    }
                } else {
                    // The icon is cleared first so a recycled row does not show the previous
                    // movement's icon while the download runs.
                    imgIcon.setImageDrawable(null);
                    imagesCache.downloadFile(wm.getIconURL(), new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(String url) {
                            // This uses the position captured when bind ran, not the holder's
                            // current adapter position.
                            adapter.imageReady(position);
                        }
                    }, itemView.getContext());
                }
            } else {
                imgIcon.setImageDrawable(null);
            }

        }
    }
}
