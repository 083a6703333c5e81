/*
 * Turns a list of transit title services into a RecyclerView list grouped by day. _calcItemsByDate
 * inserts a header before each run of services on the same date and renames each service to its
 * time of day, adding a reserved suffix to services already booked. Rows are told apart by
 * getType: 1 inflates a selectable service row, and any other value, including a missing item,
 * inflates a header row. Selection is a toggle flag on each item, so several services can be
 * picked at once, and the selected services are read back by scanning the items.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.AbstractTransitTitleServiceItem;
import com.caldalio.umabase.model.transit.TransitTitleService;
import com.caldalio.umabase.model.transit.TransitTitleServiceHeader;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TransitTitleServiceAdapter extends RecyclerView.Adapter<AbstractTransitTitleServiceItemHolder> {
    private final TakseeUIController tuiController;
    private volatile AbstractTransitTitleServiceItem[] items;

    public TransitTitleServiceAdapter(TakseeUIController controller, TransitTitleService[] services) {
        tuiController = controller;

        items = _calcItemsByDate(services);
    }

    /**
     * Each service's date must be a "yyyy-MM-dd" part and a time part split by one space. A
     * service with a null date, another shape, or a date part that cannot be parsed is left out. A
     * header is added only when the date differs from the previous date, so the input must be
     * ordered by date to get one header per day. For example, two services on the same day at
     * 09:30 and 11:00 give one header, then rows named 09:30 and 11:00. Null or empty input
     * returns null.
     */
    private AbstractTransitTitleServiceItem[] _calcItemsByDate(TransitTitleService[] services) {
        if ((services != null) && (services.length > 0)) {
            int slen = services.length;
            // The extra capacity leaves room for header rows on top of one entry per service.
            ArrayList<AbstractTransitTitleServiceItem> items = new ArrayList<AbstractTransitTitleServiceItem>(slen + 32);

            SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = GregorianCalendar.getInstance();

            String previousDate = null;
            // This text is appended after the time of a booked service, with a leading space.
            String reservedPrefix = " " + tuiController.getString(R.string.transitselecttitleservices_reserved_suffix);
            for (int i = 0; i < slen; i++) {
                TransitTitleService service = services[i];
                String sdate = service.getDateLocalTime();

                if (sdate != null) {
                    String[] spsdate = sdate.split(" ");
                    if ((spsdate != null) && (spsdate.length == 2)) {
                        String sd = spsdate[0];
                        String st = spsdate[1];

                        try {
                            // The date is parsed only when a new date starts, so a ParseException
                            // also drops the service itself. previousDate is left unchanged, so
                            // the next service with the same date tries the parse again.
                            if ((previousDate == null) || (!previousDate.equals(sd))) {
                                Date pdate = sdfdate.parse(sd);
                                String formatedDate = _formatDate(pdate, cal);

                                items.add(new TransitTitleServiceHeader(formatedDate));
                                previousDate = sd;
                            }

                            if (service.isAlreadyBooked()) {
                                service._setName(st + reservedPrefix);
                            } else {
                                service._setName(st);
                            }

                            items.add(service);

                        } catch (ParseException e) {
                            Debug.e("Error parsing date [" + sd + "]", e);
                        }

                    }

                }

            }

            return items.toArray(new AbstractTransitTitleServiceItem[0]);
        } else {
            return null;
        }
    }

    /**
     * One Calendar is reused for every header in a call, and the day label comes from
     * FormatterUtils using the controller's context.
     */
    private String _formatDate(Date pdate, Calendar cal) {
        cal.setTime(pdate);
        return FormatterUtils.formatDate_weekdayDDMM(tuiController.getContext(), cal);
    }

    @Override
    public AbstractTransitTitleServiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SelectableTransitTitleServiceHolder(tuiController.inflateView(R.layout.item_selecttransittitleservice,
                    parent, false));
        } else { // empty and headers
            return new TransitTitleServiceHeaderHolder(tuiController.inflateView(R.layout.item_transittitleserviceheader,
                    parent, false));
        }
    }

    @Override
    public void onBindViewHolder(AbstractTransitTitleServiceItemHolder holder, int position) {
        AbstractTransitTitleServiceItem item = getItem(position);
        holder.bind(item);
    }

    /**
     * A null item maps to 0, which onCreateViewHolder treats as a header.
     */
    @Override
    public int getItemViewType(int position) {
        AbstractTransitTitleServiceItem item = getItem(position);
        if (item == null)
            return 0;
        else
            return item.getType();
    }

    public AbstractTransitTitleServiceItem getItem(int pos) {
        return (((pos < 0) || (pos >= getItemCount())) ? null : items[pos]);
    }

    @Override
    public synchronized int getItemCount() {
        return (items == null ? 0 : items.length);
    }

    /**
     * Checks every item for the selection flag, headers included, using a local copy of the array.
     */
    public boolean isAnyItemSelected() {
        boolean ret = false;
        AbstractTransitTitleServiceItem[] xitems = items;
        if (xitems != null) {
            for (int i = 0; ((!ret) && (i < xitems.length)); i++) {
                AbstractTransitTitleServiceItem item = xitems[i];
                if (item._isSelected()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Toggles instead of setting, so tapping a selected row deselects it. Other rows are left
     * alone, which allows several selections, and an out-of-range position does nothing.
     */
    public void setSelectedItem(int pos) {
        if ((pos >= 0) && (pos < getItemCount())) {
            AbstractTransitTitleServiceItem item = items[pos];

            // Toggle
            boolean isSelected = !item._isSelected();
            item._setSelected(isSelected);

            notifyItemChanged(pos); // Refresh
        }
    }

    /**
     * Stores the array as given and redraws the whole list, without the header grouping or
     * renaming that the constructor applies.
     */
    public void setItems(TransitTitleService[] items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * Scans a local copy of the array and keeps only the selected items that are
     * TransitTitleService, which skips headers. Returns an empty array when nothing is selected or
     * there are no items.
     */
    public TransitTitleService[] getSelectedItems() {
        AbstractTransitTitleServiceItem[] xitems = items;

        ArrayList<TransitTitleService> ret = new ArrayList<TransitTitleService>(4);
        if (xitems != null) {
            for (int i = 0; (i < xitems.length); i++) {
                AbstractTransitTitleServiceItem item = xitems[i];
                if ((item._isSelected()) && (item instanceof TransitTitleService)) {
                    ret.add((TransitTitleService) item);
                }
            }
        }
        return ret.toArray(new TransitTitleService[0]);
    }

    /**
     * Uses the same filter as getSelectedItems but counts the matches instead of collecting them.
     */
    public int getSelectedItemsCount() {
        int ret = 0;
        AbstractTransitTitleServiceItem[] xitems = items;
        if (xitems != null) {
            for (int i = 0; (i < xitems.length); i++) {
                AbstractTransitTitleServiceItem item = xitems[i];
                if ((item._isSelected()) && (item instanceof TransitTitleService)) {
                    ret++;
                }
            }
        }
        return ret;
    }

}
