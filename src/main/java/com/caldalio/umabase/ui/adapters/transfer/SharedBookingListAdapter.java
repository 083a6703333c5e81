/*
 * Lists bookings shared with the user, one row each with pickup, optional destination, a pickup
 * date and time in the booking's server timezone, and call and email buttons. Each button is shown
 * only when the booking has the matching contact detail, and the separator between them appears
 * only when both are shown. Pressing a button first records a tracking event through the
 * controller with the booking id and payment profile id, then dials the phone or starts the
 * share-request email. Rows are recycled, so every field and button state is reset on each call.
 */
package com.caldalio.umabase.ui.adapters.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SharedBookingListAdapter extends BaseAdapter {
    private TakseeUIController tuiController;
    /**
     * May be null, giving an empty list.
     */
    private Booking[] array;
    private LayoutInflater inflater = null;

    public SharedBookingListAdapter(TakseeUIController tuiController, Booking[] array) {
        this.tuiController = tuiController;
        this.array = array;
        inflater = (LayoutInflater)tuiController.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (array == null ? 0 : array.length);
    }

    @Override
    public Booking getItem(int position) {
        // Null only when no array is set, and then getCount is 0 so no row is requested.
        return (array == null ? null : array[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView == null) {
            vi = inflater.inflate(R.layout.item_sharedbooking, parent, false);
        }

        // Final so the click listeners below can capture it; rebuilding a recycled row replaces
        // its listeners, so they always refer to the row's current booking.
        final Booking entry = getItem(position);

        TextView txtOrig = (TextView) vi.findViewById(R.id.itemsharedbooking_txt_pickup);
        TextView txtDest = (TextView) vi.findViewById(R.id.itemsharedbooking_txt_dest);
        TextView txtWhen = (TextView) vi.findViewById(R.id.itemsharedbooking_txt_when);
        Button btnCall = (Button) vi.findViewById(R.id.itemsharedbooking_btn_call);
        Button btnEmail = (Button) vi.findViewById(R.id.itemsharedbooking_btn_email);
        View sepBtns = vi.findViewById(R.id.itemsharedbooking_separator_btns);

        // Number of buttons enabled (interaction)
        int intBtnsEnabled = 0;
        // Enable call button if phone number present
        if (entry.getPhoneNumberPassenger() != null && entry.getPhoneNumberPassenger().length() > 0) {
            btnCall.setVisibility(View.VISIBLE);
            btnCall.setEnabled(true);
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from tracking or dialing is caught and only logged, so a
                    // failed call attempt does not escape the click handler.
                    try {
                        tuiController.trackSharedBookingEvent(
                                "internal.shareBooking.call", entry.getId(), entry.getPaymentProfileId());
                        tuiController.dialPhone(entry.getPhoneNumberPassenger());
                    }
                    catch (Exception e) {
                        Debug.e("Error dialing phone number");
                    }
                }
            });
            intBtnsEnabled++;
        }
        else {
            btnCall.setEnabled(false);
            // GONE removes the button from the layout, letting the other button take its space.
            btnCall.setVisibility(View.GONE);
        }

        // Enable email button if passenger email present
        if (entry.getPassengerEmail() != null && entry.getPassengerEmail().length() > 0) {
            btnEmail.setVisibility(View.VISIBLE);
            btnEmail.setEnabled(true);
            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tuiController.trackSharedBookingEvent(
                            "internal.shareBooking.email", entry.getId(), entry.getPaymentProfileId());
                    tuiController.sendShareRequestEmail(entry);
                }
            });
            intBtnsEnabled++;
        }
        else {
            btnEmail.setEnabled(false);
            btnEmail.setVisibility(View.GONE);
        }

        // The separator appears only with both buttons; for example, a phone number with an empty
        // email gives a count of 1, so it is hidden.
        if (intBtnsEnabled > 1) {
            sepBtns.setVisibility(View.VISIBLE);
        }
        else {
            sepBtns.setVisibility(View.GONE);
        }

        // Set up origin field
        if (entry.getPickup()!=null && entry.getPickup().getDesc()!=null) {
            txtOrig.setText(entry.getPickup().getDesc());
        }
        else {
            txtOrig.setText("");
        }
        // Set up destination field
        if (entry.getDestination()!=null && entry.getDestination().getDesc()!=null) {
            txtDest.setVisibility(View.VISIBLE);
            txtDest.setText(entry.getDestination().getDesc());

        }
        else {
            // INVISIBLE keeps the destination line's space; any text left from a recycled row
            // stays in place but is not shown.
            txtDest.setVisibility(View.INVISIBLE);
        }
        // Set up When field
        txtWhen.setText(_getBookingDisplayPickupDatetime(entry));

        return vi;
    }

    /**
     * Formats the pickup timestamp in the booking's server timezone rather than the device's. The
     * date part applies the localized long-date format string to the calendar, followed by a space
     * and the 24-hour time, for example 14:05.
     */
    private String _getBookingDisplayPickupDatetime(Booking booking) {
        TimeZone asserverTZ = booking.getServerPickupTimezone();
        Calendar df = GregorianCalendar.getInstance(asserverTZ);
        // setTimeInMillis takes milliseconds since the epoch, so the server timestamp is read in
        // those units.
        df.setTimeInMillis(booking.getServerPickupTS());
        String strRet = String.format(tuiController.getString(R.string.common_dateformat_date_long), df) +
                " " + String.format("%1$tH:%1$tM", df);
        return strRet;
    }
}
