package com.caldalio.umabase.ui.navmenu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHelper;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;

public class ActiveMobilityBookingNavMenuAction extends CustomViewNavigationMenuAction {

    /**
     * getCustomView handles a null booking by blanking the status and info fields.
     */
    private final MobilityBooking booking;

    public ActiveMobilityBookingNavMenuAction(TakseeUIController tuiController, MobilityBooking booking) {
        super(tuiController);
        this.booking = booking;
    }

    @Override
    public View getCustomView(LayoutInflater inflater, ViewGroup container) {

        // Ini layout
        View v = inflater.inflate(R.layout.item_activemobilitybooking, container, false);
        View vLeftLine = v.findViewById(R.id.itemactivemobilitybooking_v_leftline);
        TextView txtStatus = (TextView) v.findViewById(R.id.itemactivemobilitybooking_txt_status);
        TextView txtInfo = (TextView) v.findViewById(R.id.itemactivemobilitybooking_txt_info);
        TextView txtLine1 = (TextView) v.findViewById(R.id.itemactivemobilitybooking_txt_line1);
        TextView txtLine2 = (TextView) v.findViewById(R.id.itemactivemobilitybooking_txt_line2);
        final TextView txtPM = (TextView) v.findViewById(R.id.itemactivemobilitybooking_txt_pm);
        final ImageView imgPM = (ImageView) v.findViewById(R.id.itemactivemobilitybooking_img_pm);

        // The color is computed before the null check, so MobilityHelper also receives a null
        // booking.
        int textColorId = MobilityHelper.getBookingStateColorId(booking);
        int textColor = tuiController.getColor(textColorId);

        vLeftLine.setBackgroundColor(textColor);

        if(booking != null) {
            txtStatus.setText(MobilityHelper.getBookingDisplayState(tuiController.getContext(), booking));

            String infoFormat = "";
            // Shown only when the start time is positive and the booking is active. The Calendar
            // uses the device's default timezone, unlike the transfer booking row.
            if(booking.getTimeInitBooking() > 0 && booking.isActive()) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(booking.getTimeInitBooking());
                String date = FormatterUtils.formatPickupDate(tuiController.getContext(), c);
                String time = String.format("%1$tH:%1$tM", c);
                infoFormat = date + " " + time;
            }
            txtInfo.setText(infoFormat);

            // An initial booking with a deadline shows that deadline as HH:mm inside the
            // remaining-time string, so a booking valid until 18:45 passes "18:45".
            if(booking.isInitial() && booking.getTimeValidUntil() > 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(booking.getTimeValidUntil());
                String time = String.format("%1$tH:%1$tM", c);
                String line1Format = tuiController.getString(R.string.mobilitybooking_remainigTimeToStart, time);
                txtLine1.setText(line1Format);
            } else {
                String line1Format = "";
                if(StringUtils.isNoEmpty(booking.getDisplayRoadDistance())) {
                    line1Format = tuiController.getString(R.string.mobilitymap_booking_distance) + ": " + booking.getDisplayRoadDistance();
                }
                txtLine1.setText(line1Format);
            }

            txtLine2.setText(booking.getVehicleSign());

            txtStatus.setTextColor(textColor);
        } else {
            txtStatus.setText("");
            txtInfo.setText("");
        }

        // Same payment handling as the transfer booking row: the text label, then the cached icon
        // or a download when it is missing.
        if(booking != null && ValidationUtils.isNoEmpty(booking.getPaymentMethodDescription())) {
            txtPM.setText(booking.getPaymentMethodDescription());
            txtPM.setVisibility(View.VISIBLE);
            String paymentIconUrl = booking.getPaymentMethodIconURL();
            if(ValidationUtils.isNoEmpty(paymentIconUrl)) {
                final RemoteFilesCache cache = RemoteFilesCache.getInstance(tuiController.getContext());
                Bitmap bmpIcon = cache.getCachedBitmapXXHD(paymentIconUrl, tuiController.getContext(), false);
                // A null bitmap clears any earlier image until the download completes.
                imgPM.setImageBitmap(bmpIcon);
                if(bmpIcon == null) {
                    cache.downloadFile(paymentIconUrl, new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(final String remotePath) {
                            // Posts the bitmap update to the UI thread, because the download
                            // callback may run elsewhere.
                            tuiController.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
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
            // INVISIBLE keeps the label's space so the row layout does not shift.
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
                // The ids come from the booking held when the row was built.
                tuiController.getNavigationController().gotoMobilityHome(booking.getIdUserPaymentProfile(), booking.getIdTravelProgram(), null);
            }
        });
    }

    

}
