/*
 * Fills one booking row of the grouped history list from a HistoricBookingLine, or blanks every
 * view when the line is null so a recycled row shows nothing stale. The formatted date is computed
 * once and stored back on the model, so later binds of the same line reuse it. The row icon comes
 * from the shared RemoteFilesCache. A cached bitmap is drawn at once. Otherwise the view is
 * cleared and a download is started, and its completion asks the owning adapter to rebind this
 * position, at which point the icon is looked up in the cache again.
 */
package com.caldalio.umabase.ui.adapters.historicbookings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.HistoricBookingLine;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GroupedHistoricBookingViewHolder extends GroupedHistoricBookingsAbstractViewHolder {

    private ImageView imgIcon;
    private ImageView imgNext;
    private TextView txtTitle;
    private TextView txtAmount;
    private TextView txtTime;
    private TextView txtPP;

    /**
     * Shared with the adapter and every other booking row, so an icon downloaded for one bind is
     * found by later binds of any row with the same URL.
     */
    private RemoteFilesCache imagesCache;
    /**
     * Kept only to report finished downloads through imageReady, which rebinds the row.
     */
    private GroupedHistoricBookingsAdapter adapter;

    // --------------------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------------------
    public GroupedHistoricBookingViewHolder(View v, RemoteFilesCache imagesCache, GroupedHistoricBookingsAdapter adapter) {
        super(v);

        imgIcon = (ImageView) v.findViewById(R.id.itemgrhistoricbookings_booking_img_icon);
        imgNext = (ImageView) v.findViewById(R.id.itemgrhistoricbookings_booking_img_next);
        txtTitle = (TextView) v.findViewById(R.id.itemgrhistoricbookings_booking_txt_title);
        txtAmount = (TextView) v.findViewById(R.id.itemgrhistoricbookings_booking_txt_price);
        txtTime = (TextView) v.findViewById(R.id.itemgrhistoricbookings_booking_txt_time);
        txtPP = (TextView) v.findViewById(R.id.itemgrhistoricbookings_booking_txt_pp);
        this.imagesCache = imagesCache;
        this.adapter = adapter;
    }

    // --------------------------------------------------------------------------------------------
    // bind
    // --------------------------------------------------------------------------------------------
    public void bind(HistoricBookingLine hb, final int position)
    {
        if (hb == null) {
            imgIcon.setImageDrawable(null);
            imgNext.setVisibility(View.INVISIBLE);
            txtTitle.setText("");
            txtAmount.setText("");
            txtTime.setText("");
            txtPP.setText("");
        } else {

            // The forward arrow is shown only for lines with a positive booking id. Zero or
            // negative ids hide it with INVISIBLE, which still keeps its space in the layout.
            if (hb.getIdBooking() > 0)
                imgNext.setVisibility(View.VISIBLE);
            else
                imgNext.setVisibility(View.INVISIBLE);

            txtTitle.setText(hb.getTitle());

            if (hb.isPendingPrice())
            {
                txtAmount.setText(itemView.getContext().getString(R.string.historicbookings_pendingprice));
            }
            else
            {
                txtAmount.setText(hb.getFormattedPrice());
            }

            // Formats the millisecond timestamp as a date with hours and minutes on first bind
            // only and caches it on the model, so a line that already has a formatted date is
            // never reformatted.
            if (hb.getFormattedDate() == null) {
                Calendar c = GregorianCalendar.getInstance();
                c.setTimeInMillis(hb.getTimeStamp());

                hb.setFormattedDate(FormatterUtils.formatDateTimeHHMM(c));
            }
            txtTime.setText(hb.getFormattedDate());

            txtPP.setText(hb.getPaymentProfileDescription());

            if (ValidationUtils.isNoEmpty(hb.getIconURL()))
            {
                // If the icon is already cached it is drawn at once. If the cache returns null,
                // the icon view is cleared.
                if (imagesCache.isImageAvailable(hb.getIconURL()))
                {
                    Bitmap b = imagesCache.getCachedBitmap(hb.getIconURL(), itemView.getContext(), false);
                    if (b != null) {
                        BitmapDrawable img = new BitmapDrawable(itemView.getContext().getResources(), b);
                        imgIcon.setImageDrawable(img);
                    } else {
                        imgIcon.setImageDrawable(null);
                    }
                }
                else
                {
                    // Cleared first so a recycled row does not keep the previous line's icon while
                    // the download runs.
                    imgIcon.setImageDrawable(null);
                    // The position is captured at bind time. When the file arrives, the adapter
                    // posts notifyItemChanged for that position on the UI thread, which runs bind
                    // again and takes the cached branch.
                    imagesCache.downloadFile(hb.getIconURL(), new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(String file) { adapter.imageReady(position); }
                    }, itemView.getContext());
                }
            }
            else
            {
                imgIcon.setImageDrawable(null);
            }
        }
    }
}
