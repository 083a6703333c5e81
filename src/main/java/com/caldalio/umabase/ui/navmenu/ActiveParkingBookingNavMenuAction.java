/*
 * Builds the navigation-menu row for one parking booking and makes it open that booking when
 * tapped. getCustomView inflates the row and tints a side line and the parking name with the
 * booking's state colour. It then fills the start and end dates and shows the payment method text
 * and icon, starting a background download when the icon is not cached. onCustomViewAddedToLayout
 * then attaches the click handler, which closes the menu and picks one of three destinations.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ActiveParkingBookingNavMenuAction extends CustomViewNavigationMenuAction {

    private final ParkingBooking booking;

    public ActiveParkingBookingNavMenuAction(TakseeUIController tuiController, ParkingBooking booking) {
        super(tuiController);
        this.booking=booking;
    }

    @Override
    public View getCustomView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the caller decides where the row goes; the row is
        // returned rather than attached here.
        View v=inflater.inflate(R.layout.item_activeparkingbooking,container,false);

        View v_leftline=v.findViewById(R.id.itemactivebooking_v_leftline);
        TextView txt_state=v.findViewById(R.id.itemactivebooking_txt_status);
        TextView txt_info=v.findViewById(R.id.itemactivebooking_txt_info);
        TextView txt_pickup=v.findViewById(R.id.itemactivebooking_txt_pickup);
        TextView txt_dest=v.findViewById(R.id.itemactivebooking_txt_dest);
        TextView txt_pm=v.findViewById(R.id.itemactivebooking_txt_pm);
        final ImageView img_pm=v.findViewById(R.id.itemactivebooking_img_pm);

        //COLOR
        int colorId=ParkingBookingHelper.getParkingBookingColorId(booking);
        // The helper returns a colour resource id, which the controller resolves to a colour int;
        // that one value tints both the side line and the title text.
        int colorTint=tuiController.getColor(colorId);
        v_leftline.setBackgroundColor(colorTint);


        txt_state.setText(booking.getParkingName());
        txt_state.setTextColor(colorTint);
        txt_info.setText("");

        // The booking's preformatted strings are the fallback. They are replaced only when a
        // timezone and both timestamps are present, and an exception midway keeps whichever string
        // had not yet been reassigned.
        String initDateStr=booking.getDateInitFormatted(), endDateStr=booking.getDateEndFormatted();
        //check timezone and format dates
        if(StringUtils.isNoEmpty(booking.getTimeZone()) && booking.getDateInitTS()>0 && booking.getDateEndTS()>0){
            try{
                // One calendar in the booking's timezone is reused for both dates, so times show
                // in that zone rather than the device's. Each string is the formatPickupDate text,
                // a comma and space, then the formatDateTimeHHMM text.
                Calendar cal = GregorianCalendar.getInstance( TimeZone.getTimeZone(booking.getTimeZone()));

                //Init date
                cal.setTimeInMillis(booking.getDateInitTS());
                initDateStr=
                        FormatterUtils.formatPickupDate(tuiController.getContext(),cal)
                        +", "
                        +FormatterUtils.formatDateTimeHHMM(cal);

                //End date
                cal.setTimeInMillis(booking.getDateEndTS());
                endDateStr=
                        FormatterUtils.formatPickupDate(tuiController.getContext(),cal)
                        +", "
                        +FormatterUtils.formatDateTimeHHMM(cal);

            }catch(Exception e){
                Debug.e("Error formatting parking booking dates",e);
            }
        }//end if should try to format dates

        txt_pickup.setText(initDateStr);
        txt_dest.setText(endDateStr);

        //PAYMENT METHOD
        if(ValidationUtils.isNoEmpty(booking.getPaymentMethodDescription())){
            txt_pm.setText(booking.getPaymentMethodDescription());
            txt_pm.setVisibility(View.VISIBLE);

            String iconURL= booking.getPaymentMethodIconURL();
            if(ValidationUtils.isNoEmpty(iconURL)){
                final RemoteFilesCache cache=RemoteFilesCache.getInstance(tuiController.getContext());

                // Setting the cached bitmap even when it is null clears any image the view already
                // held, so the slot stays empty until the download finishes.
                Bitmap cachedBmp=cache.getCachedBitmapXXHD(iconURL,tuiController.getContext(),false);
                img_pm.setImageBitmap(cachedBmp);

                if(cachedBmp==null){
                    //start icon download
                    cache.downloadFile(iconURL, new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(final String mediaFileURL) {
                            // The callback is not assumed to run on the UI thread, so the view is
                            // updated through runOnUIThread. It re-reads the bitmap from the cache
                            // using the URL the callback reports.
                            tuiController.runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    img_pm.setImageBitmap(cache.getCachedBitmapXXHD(mediaFileURL, tuiController.getContext(), false));
                                }
                            });

                        };
                    }, tuiController.getContext());
                }
            }else{
                // With no icon URL the description text is still shown; only the image is blanked.
                img_pm.setImageDrawable(null);
            }
        }else{
            img_pm.setImageDrawable(null);
            txt_pm.setText("");
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            txt_pm.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onCustomViewAddedToLayout(View n) {
        n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuiController.closeNavMenu();

                // Qoob-protocol bookings go to their own screen. Other bookings open the details
                // deep link through openWeb when one exists, and fall back to the in-app details
                // screen when getDetailsDeepLink returns null.
                if (booking.isQoobProtocol()) {
                    tuiController.getNavigationController().gotoQoobBooking(booking);
                } else {
                    String ddl = booking.getDetailsDeepLink(tuiController.getContext());
                    if (ddl == null)
                        tuiController.getNavigationController().gotoParkingBookingDetails(booking);
                    else
                        tuiController.openWeb(ddl);
                }
            }
        });
    }

}
