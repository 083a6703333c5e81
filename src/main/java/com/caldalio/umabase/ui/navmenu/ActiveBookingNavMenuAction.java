/*
 * Renders one transfer booking as a custom navigation-menu row. The row shows a colored side line
 * and status text from BookingStateHelper, a pickup time, the pickup and destination descriptions,
 * and a payment-method label with a remote icon. The icon comes from RemoteFilesCache when it is
 * already cached; otherwise a download starts and the bitmap is set on the UI thread once it
 * arrives. Tapping the row, wired in onCustomViewAddedToLayout, closes the menu and opens that
 * booking's details.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;

public class ActiveBookingNavMenuAction extends CustomViewNavigationMenuAction {

    /**
     * May be null: getCustomView then blanks the status and info fields and shows dash
     * placeholders.
     */
    private final Booking booking;

    public ActiveBookingNavMenuAction(TakseeUIController tuiController, Booking booking) {
        super(tuiController);
        this.booking = booking;
    }

    @Override
    public View getCustomView(LayoutInflater inflater, ViewGroup container) {

        // Ini layout
        View v = inflater.inflate(R.layout.item_activebooking, container, false);
        View vLeftLine = v.findViewById(R.id.itemactivebooking_v_leftline);
        TextView txtStatus = (TextView) v.findViewById(R.id.itemactivebooking_txt_status);
        TextView txtInfo = (TextView) v.findViewById(R.id.itemactivebooking_txt_info);
        TextView txtPickup = (TextView) v.findViewById(R.id.itemactivebooking_txt_pickup);
        TextView txtDestination = (TextView) v.findViewById(R.id.itemactivebooking_txt_dest);
        final TextView txtPM = (TextView) v.findViewById(R.id.itemactivebooking_txt_pm);
        final ImageView imgPM = (ImageView) v.findViewById(R.id.itemactivebooking_img_pm);

        // The color is looked up before the null check below, so BookingStateHelper also receives
        // a null booking.
        int textColorId = BookingStateHelper.getBookingColorId(booking);
        int textColor = tuiController.getColor(textColorId);

        vLeftLine.setBackgroundColor(textColor);

        if(booking != null) {
            txtStatus.setText(BookingStateHelper.getBookingDisplayState(tuiController.getContext(), booking, true));

            // Build Pickup format date
            String pickUpTimeFormat = "";
            // A zero pickup time on a live booking shows the "as soon as possible" label.
            // Otherwise a time is shown only when the server timezone is set and the server pickup
            // time is positive, and the field is left blank in every other case.
            if(booking.getPickupTS()==0 && booking.isAlive()){
                pickUpTimeFormat = tuiController.getString(R.string.bookingdetails_asap);
            }else if(booking.getServerPickupTimezone() != null && booking.getServerPickupTS() > 0) {
                // Using the server pickup timezone shows the time as it is local to the pickup,
                // not to the device. "%1$tH:%1$tM" gives 24-hour text such as "09:05".
                Calendar c = Calendar.getInstance(booking.getServerPickupTimezone());
                c.setTimeInMillis(booking.getServerPickupTS());
                String date = FormatterUtils.formatPickupDate(tuiController.getContext(), c);
                String time = String.format("%1$tH:%1$tM", c);
                pickUpTimeFormat = date + " " + time;
            }

            txtInfo.setText(pickUpTimeFormat);
        } else {
            txtStatus.setText("");
            txtInfo.setText("");
        }
        txtStatus.setTextColor(textColor);

        // Origen
        if(booking != null && booking.getPickup() != null) {
            txtPickup.setText(booking.getPickup().getDesc());
        } else {
            txtPickup.setText(" - ");
        }
        // Destino
        if(booking != null && booking.getDestination() != null && booking.getDestination().getDesc() != null) {
            txtDestination.setText(booking.getDestination().getDesc());
        } else {
            txtDestination.setText(" - ");
        }
        // Payment method
        if(booking != null && ValidationUtils.isNoEmpty(booking.getPaymentMethodDescription())) {
            txtPM.setText(booking.getPaymentMethodDescription());
            txtPM.setVisibility(View.VISIBLE);
            String paymentIconUrl = booking.getPaymentMethodIconURL();
            if(ValidationUtils.isNoEmpty(paymentIconUrl)) {
                final RemoteFilesCache cache = RemoteFilesCache.getInstance(tuiController.getContext());
                // Setting a null bitmap clears any earlier image while the download runs.
                Bitmap bmpIcon = cache.getCachedBitmapXXHD(paymentIconUrl, tuiController.getContext(), false);
                imgPM.setImageBitmap(bmpIcon);
                if(bmpIcon == null) {
                    cache.downloadFile(paymentIconUrl, new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(final String remotePath) {
                            // The download callback may arrive off the UI thread, so the image
                            // update is posted to it.
                            tuiController.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the bitmap back from the cache by the path the
                                    // callback reports.
                                    imgPM.setImageBitmap(cache.getCachedBitmapXXHD(remotePath, tuiController.getContext(), false));
                                }
                            });
                        }
                    },tuiController.getContext());
                }
            } else {
                imgPM.setImageDrawable(null);
            }
        } else {
            imgPM.setImageDrawable(null);
            txtPM.setText("");
            // INVISIBLE keeps the label's space in the layout, whereas GONE would give it up.
            txtPM.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onCustomViewAddedToLayout(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuiController.closeNavMenu();
                tuiController.getNavigationController().gotoBookingDetails(booking);
            }
        });
    }

    

}
