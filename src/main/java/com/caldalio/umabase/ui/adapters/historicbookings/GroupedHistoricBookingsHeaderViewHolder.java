/*
 * Shows a day header in the grouped history list. The period's raw date text, in day/month/year
 * form with slashes, is parsed and reformatted with the weekday on first bind. The result is then
 * stored on the period as its description, so later binds reuse it. Missing, empty or unparseable
 * dates give an empty header.
 */
package com.caldalio.umabase.ui.adapters.historicbookings;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.HistoricBookingsPeriod;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GroupedHistoricBookingsHeaderViewHolder extends GroupedHistoricBookingsAbstractViewHolder {

    private static final String NO_DATE = "";
    /**
     * Parser for the date text carried by the period; one static instance is used by every header
     * holder.
     */
    private static final SimpleDateFormat WS_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    private TextView txtDate;

    // --------------------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------------------
    public GroupedHistoricBookingsHeaderViewHolder(View v) {
        super(v);

        txtDate = (TextView)v.findViewById(R.id.itemgrhistoricbookings_header_txt);
    }

    // --------------------------------------------------------------------------------------------
    // bind
    // --------------------------------------------------------------------------------------------
    public void bind(HistoricBookingsPeriod period)
    {
        if (period == null)
        {
            txtDate.setText(NO_DATE);
        }
        else
        {
            // formateamos a un string fecha-hora
            if (period.getPeriodDescription() == null)
                period.setPeriodDescription(_formatDate(period.getDate()));

            // A description that is already set is shown as is and never reformatted. This
            // includes the empty string stored after a failed parse.
            txtDate.setText(period.getPeriodDescription());
        }
    }

    private String _formatDate(String date)
    {
        String res = NO_DATE;

        if (date != null && date.length() > 0) {
            // Any parse or formatting exception is logged together with the offending text and
            // leaves the result empty, so the bind still completes.
            try {
                Calendar c = GregorianCalendar.getInstance();
                c.setTime(WS_DATE_FORMAT.parse(date));
                res = FormatterUtils.formatWeekdayDDMMYYY(c);

            } catch (Exception ex) {
                Debug.e("GroupedHistoricBookingsHeaderViewHolder._formatDate: Error formatting [" + date + "]", ex);
            }
        }

        return res;
    }
}
