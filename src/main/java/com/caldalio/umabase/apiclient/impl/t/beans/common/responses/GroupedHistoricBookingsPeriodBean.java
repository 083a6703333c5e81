/*
 * Pairs a date string with the array of GroupedHistoricBookingLineBean lines in that period, and
 * toString prints the date first, then the lines through Arrays.toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

/**
 * Grouped bookings per date interval
 */
public class GroupedHistoricBookingsPeriodBean {

    public GroupedHistoricBookingLineBean[] bookingList;

    public String date;

    @Override
    public String toString() {
        return "GroupedHistoricBookingsPeriodBean{" +
                "date='" + date + '\'' +
                ", bookingList=" + Arrays.toString(bookingList) +
                '}';
    }
}
