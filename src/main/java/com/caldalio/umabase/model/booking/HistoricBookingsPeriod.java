/*
 * Header row of the history list, typed TYPE_PERIOD, holding a description, a date string and the
 * booking rows placed under it.
 */
package com.caldalio.umabase.model.booking;

import java.util.ArrayList;

public class HistoricBookingsPeriod extends GroupedHistoricBookingsAbstractListItem{
    private String periodDescription;
    private ArrayList<HistoricBookingLine> bookings;
    private String date;

    public HistoricBookingsPeriod() {
        super(TYPE_PERIOD);
    }


    public String getPeriodDescription() {
        return periodDescription;
    }

    public void setPeriodDescription(String periodDescription) {
        this.periodDescription = periodDescription;
    }

    public ArrayList<HistoricBookingLine> getBookings() {
        return bookings;
    }

    public void setBookings(ArrayList<HistoricBookingLine> bookings) {
        this.bookings = bookings;
    }

    /**
     * A null booking list counts as 0; GroupedHistoricBookingsByPeriod sums this value to decide
     * whether more results exist.
     */
    public int getBookingCount() {
        return bookings==null ? 0 : bookings.size();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
