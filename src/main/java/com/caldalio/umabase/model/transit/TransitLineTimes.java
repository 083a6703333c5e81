/*
 * Holds timetable periods and flattens them into one list in which each period is followed
 * directly by its entries.
 */
package com.caldalio.umabase.model.transit;

import java.util.ArrayList;
import java.util.Arrays;

public class TransitLineTimes {

    private TransitLineTimePeriod[] plannedArrivals;

    public TransitLineTimePeriod[] getPlannedArrivals() {
        return plannedArrivals;
    }

    public void setPlannedArrivals(TransitLineTimePeriod[] plannedArrivals) {
        this.plannedArrivals = plannedArrivals;
    }

    /**
     * Returns null, not an empty list, when there are no periods, and periods with no entries are
     * dropped completely. The initial capacity allows 12 items per period, so 3 periods reserve 36
     * slots; the list still grows past that as needed.
     */
    public ArrayList<TransitLineTimeAbstractListItem> buildFlatList() {

        ArrayList<TransitLineTimeAbstractListItem> ret = null;

        if (plannedArrivals != null && plannedArrivals.length > 0) {
            ret = new ArrayList<>(12 * plannedArrivals.length);

            for (TransitLineTimePeriod i : plannedArrivals) {
                if (i.getEntries() != null && i.getEntries().length > 0) {
                    ret.add(i);
                    TransitLineTimeEntry[] lstEntries = i.getEntries();
                    for (TransitLineTimeEntry j : lstEntries) {
                        ret.add(j);
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return "TransitLineTimes{" +
                "plannedArrivals=" + Arrays.toString(plannedArrivals) +
                '}';
    }
}
