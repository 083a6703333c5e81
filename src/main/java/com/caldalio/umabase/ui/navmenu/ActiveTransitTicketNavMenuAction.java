/*
 * Builds the navigation-menu row for one transit ticket and, when tapped, opens the tickets list
 * holding just that ticket. getCustomView tints a side line and the title with the ticket's state
 * colour. It shows the title, a date and time line, the description and the locator, and the
 * payment method with an icon fetched into the shared remote-file cache when absent. A null ticket
 * gives a row with blank title and info and a hidden payment method. onCustomViewAddedToLayout
 * attaches the click handler.
 */
package com.caldalio.umabase.ui.navmenu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ActiveTransitTicketNavMenuAction extends CustomViewNavigationMenuAction {

    private final TransitTicket ticket;

    public ActiveTransitTicketNavMenuAction(TakseeUIController tuiController, TransitTicket ticket) {
        super(tuiController);
        this.ticket=ticket;
    }

    @Override
    public View getCustomView(LayoutInflater inflater, ViewGroup container) {
        View v=inflater.inflate(R.layout.item_activetransitticket,container,false);

        View v_leftline=v.findViewById(R.id.itemactivetransitticket_v_leftline);
        TextView txt_state=v.findViewById(R.id.itemactivetransitticket_txt_status);
        TextView txt_info=v.findViewById(R.id.itemactivetransitticket_txt_info);
        TextView txt_line1=v.findViewById(R.id.itemactivetransitticket_txt_line1);
        TextView txt_line2=v.findViewById(R.id.itemactivetransitticket_txt_line2);
        TextView txt_pm=v.findViewById(R.id.itemactivetransitticket_txt_pm);
        final ImageView img_pm=v.findViewById(R.id.itemactivetransitticket_img_pm);

        //COLOR
        int colorId= TransitHelper.getTicketStateColorId(ticket);
        int colorTint=tuiController.getColor(colorId);
        v_leftline.setBackgroundColor(colorTint);

        if(ticket!=null) {
            txt_state.setText(ticket.getTitle());

            String info="";
            // The info line stays empty unless the timestamp is positive.
            if (ticket.getTimestamp()>0){
                // Starts in the device's default timezone. The ticket's timezone replaces it only
                // when set, and any error while resolving it is swallowed so the default stays.
                // java.util.TimeZone maps an unknown ID to GMT rather than failing.
                Calendar cal = GregorianCalendar.getInstance();

                if(ticket.getTimeZone()!=null) {
                    try {
                        TimeZone tz = TimeZone.getTimeZone(ticket.getTimeZone());
                        if(tz!=null){
                            cal=GregorianCalendar.getInstance(tz);
                        }
                    }catch(Throwable tr){
                    }
                }

                cal.setTimeInMillis(ticket.getTimestamp());
                // The format string reuses one argument for a zero-padded 24-hour time, so 9:05 pm
                // reads as 21:05 after the date and a space.
                info=FormatterUtils.formatPickupDate(tuiController.getContext(),cal)+" "+String.format("%1$tH:%1$tM",cal);
            }

            txt_info.setText(info);

            txt_line1.setText(ticket.getDescription());
            txt_line2.setText(ticket.getLocator());

        }else{
            // With no ticket, the two detail lines keep whatever the inflated layout holds.
            txt_state.setText("");

            txt_info.setText("");
        }
        txt_state.setTextColor(colorTint);

        //PAYMENT METHOD
        if(ticket!=null && ValidationUtils.isNoEmpty(ticket.getPaymentDescription())){
            txt_pm.setText(ticket.getPaymentDescription());
            txt_pm.setVisibility(View.VISIBLE);

            String iconURL=ticket.getPaymentMethodIconURL();
            if(ValidationUtils.isNoEmpty(iconURL)){
                final RemoteFilesCache cache=RemoteFilesCache.getInstance(tuiController.getContext());

                Bitmap cachedBmp=cache.getCachedBitmapXXHD(iconURL,tuiController.getContext(),false);
                // A null cached bitmap clears the image; the download callback below later sets it
                // on the UI thread from the cache.
                img_pm.setImageBitmap(cachedBmp);

                if(cachedBmp==null){
                    //start icon download
                    cache.downloadFile(iconURL, new RemoteFileDownloadedCallback() {
                        @Override
                        public void onFileDownloadedOK(final String mediaFileURL) {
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
                img_pm.setImageDrawable(null);
            }
        }else{
            img_pm.setImageDrawable(null);
            txt_pm.setText("");
            // INVISIBLE keeps the slot's space in the layout.
            txt_pm.setVisibility(View.INVISIBLE);
        }

        // Gives the whole row the clickable background that matches the click handler attached
        // later.
        v.setBackgroundResource(R.drawable.bg_clickable_text);

        return v;
    }


    @Override
    public void onCustomViewAddedToLayout(View n) {
        n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuiController.closeNavMenu();
                // The single ticket is wrapped in a one-element array for the list screen, and the
                // true flag is passed as given.
                tuiController.getNavigationController().gotoTransitTicketsList(
                        new TransitTicket[]{ticket},
                        true);
            }
        });
    }
}
