/*
 * Wraps a page of history periods and turns them into one flat list of headers and booking rows.
 */
package com.caldalio.umabase.model.booking;

import java.util.ArrayList;

public class GroupedHistoricBookingsByPeriod {
    private ArrayList<HistoricBookingsPeriod> periods;
    private final boolean hasMoreResults;

    public GroupedHistoricBookingsByPeriod(ArrayList<HistoricBookingsPeriod> periods, int pageSize) {
        this.periods = periods;
        // Computed once here and not updated if the periods change later. With pageSize 20,
        // periods of 12 and 8 bookings give 20, so this is true; a total of 19 gives false.
        hasMoreResults = countBookings() >= pageSize;
    }

    /**
     * Sums getBookingCount over the periods, so a period with a null list adds 0.
     */
    public int countBookings() {
        if(periods==null || periods.size()==0)
            return 0;

        int nb = 0;
        for(HistoricBookingsPeriod p : periods) {
            nb += p.getBookingCount();
        }
        return nb;
    }

    public ArrayList<HistoricBookingsPeriod> getPeriods() {
        return periods;
    }

    /**
     * Returns null when there are no periods at all. Otherwise each period with at least one
     * booking is followed by its bookings, and empty periods are skipped. Periods A(2), B(0) and
     * C(1) give [A, a1, a2, C, c1]. If every period is empty, an empty list is returned, not null.
     */
    public ArrayList<GroupedHistoricBookingsAbstractListItem> buildFlatList() {
        ArrayList<GroupedHistoricBookingsAbstractListItem> linearList;
        if(periods==null || periods.size()==0)
            linearList= null;
        else{
            // The initial capacity only sizes the backing array; the list still grows as needed.
            linearList = new ArrayList<>(periods.size() * 11);

            for (HistoricBookingsPeriod p : periods) {
                if (p.getBookings() != null && p.getBookings().size() > 0) {
                    linearList.add(p);
                    linearList.addAll(p.getBookings());
                }
            }
        }
        return linearList;
    }

    public boolean hasMoreResults() {
        return hasMoreResults;
    }
}
