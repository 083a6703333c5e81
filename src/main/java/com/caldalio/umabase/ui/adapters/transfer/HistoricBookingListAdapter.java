/*
 * Binds an array of past bookings to a list, one row per booking showing pickup, destination,
 * pickup time, a cancelled-or-finished status with matching colours, price and payment method.
 * Rows are recycled, so every field is set again on each call, including blanks. Payment icons
 * come from a shared remote-file cache. On a cache miss the icon is downloaded, and when that
 * finishes the whole list is refreshed on the UI thread, so the row is rebuilt from the now cached
 * bitmap. setContent swaps the array and triggers a redraw.
 */
package com.caldalio.umabase.ui.adapters.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transferbooking.StdHistoricBookingsScene;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

public class HistoricBookingListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing data; may be null, in which case the list shows no rows.
     */
    private Booking[] array;
    private StdHistoricBookingsScene listScene;
    private LayoutInflater inflater = null;
    /**
     * Used to post the refresh after an icon download back onto the UI thread.
     */
    private final TakseeUIController tuiController;

    public HistoricBookingListAdapter(Context c, Booking[] array, StdHistoricBookingsScene listScene,
                                      TakseeUIController tuiController) {
        this.context = c;
        this.array = array;
        this.listScene = listScene;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tuiController = tuiController;
    }

    @Override
    public int getCount() {
        return (array == null ? 0 : array.length);
    }

    @Override
    public Booking getItem(int position) {
        // Returns null when no array is set; otherwise position must be in bounds, as the array is
        // indexed directly.
        return (array == null ? null : array[position]);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not follow a booking across setContent.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Inflate only when there is no recycled row to reuse; reused rows keep their old values,
        // which is why every field below is always reassigned.
        if(convertView == null) {
            vi = inflater.inflate(R.layout.item_historicbooking, parent, false);
        }
        Booking entry = getItem(position);
        TextView txtStatus = (TextView) vi.findViewById(R.id.itemhistbooking_txt_status);
        TextView txtOrig = (TextView) vi.findViewById(R.id.itemhistbooking_txt_pickup);
        TextView txtDest = (TextView) vi.findViewById(R.id.itemhistbooking_txt_dest);
        TextView txtDate = (TextView) vi.findViewById(R.id.itemhistbooking_txt_date);
        TextView txtPrice = (TextView) vi.findViewById(R.id.itemhistbooking_txt_price);
        TextView txtPM = (TextView) vi.findViewById(R.id.itemhistbooking_txt_pm);
        ImageView imgPM = (ImageView) vi.findViewById(R.id.itemhistbooking_img_pm);

        // Pickup is read without a null check, so each booking shown here must have a pickup.
        txtOrig.setText(entry.getPickup().getDesc());
        // A missing destination shows a placeholder string rather than an empty field.
        if (entry.getDestination() != null)
            txtDest.setText(entry.getDestination().getDesc());
        else
            txtDest.setText(R.string.bookingstate_noDestination);
        if (entry.getFormattedPickupTime() != null)
            txtDate.setText(entry.getFormattedPickupTime());
        else
            txtDate.setText("");

        // Only STATE_CANCELLED gets the cancelled text and colour; every other state is shown as
        // finished.
        switch (entry.getState()) {
            // Cancelled booking
            case Booking.STATE_CANCELLED:
                txtStatus.setText(R.string.bookingdetails_state_cancelled2);
                txtStatus.setTextColor
                        (context.getResources().getColor(R.color.historicbooking_status_cancelled));
                txtPrice.setTextColor
                        (context.getResources().getColor(R.color.historicbooking_status_cancelled));
                break;
            default:
                txtStatus.setText(R.string.bookingdetails_state_done2);
                txtStatus.setTextColor
                        (context.getResources().getColor(R.color.historicbooking_status_finished));
                txtPrice.setTextColor
                        (context.getResources().getColor(R.color.historicbooking_status_finished));
                break;
        }

        if (entry.getPriceStr() != null)
            txtPrice.setText(entry.getPriceStr());
        else
            txtPrice.setText("");

        // Payment text and icon appear only when a description is present; without one the icon is
        // cleared and the text hidden as INVISIBLE, which keeps its space so the row height does
        // not change.
        if (ValidationUtils.isNoEmpty(entry.getPaymentMethodDescription())) {
            txtPM.setText(entry.getPaymentMethodDescription());
            txtPM.setVisibility(View.VISIBLE);
            String iconURL = entry.getPaymentMethodIconURL();

            if (ValidationUtils.isNoEmpty(iconURL)) {
                RemoteFilesCache rfcache = RemoteFilesCache.getInstance(context);
                // A cache hit returns the bitmap; a miss returns null, and setting null also
                // clears any icon left over from a recycled row.
                Bitmap bitmap = rfcache.getCachedBitmapXXHD(iconURL, context, false);
                imgPM.setImageBitmap(bitmap);

                // On a miss, download the icon; when it completes, notifyDataSetChanged redraws
                // the visible rows, which then find the bitmap in the cache.
                if (bitmap == null) {
                    // Warm-up the cache with requested bitmap
                    rfcache.downloadFile(iconURL, new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(String remoteFile) {
                            // Post the notification in the UI Thread
                            tuiController.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }, context);
                }
            }
            else {
                // A description without an icon URL still clears any icon from a recycled row.
                imgPM.setImageDrawable(null);
            }
        }
        else {
            imgPM.setImageDrawable(null);
            txtPM.setText("");
            txtPM.setVisibility(View.INVISIBLE);
        }
        return vi;
    }

    /**
     * Replaces the backing array (null allowed) and redraws the list.
     */
    public void setContent(Booking[] array) {
        this.array = array;
        super.notifyDataSetChanged();
    }

}
