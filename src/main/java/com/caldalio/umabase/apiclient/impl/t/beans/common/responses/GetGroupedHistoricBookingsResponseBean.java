/*
 * Wraps an array of GroupedHistoricBookingsPeriodBean periods, and toString prints each period
 * through Arrays.toString, or "null" for a null array.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class GetGroupedHistoricBookingsResponseBean {

    public GroupedHistoricBookingsPeriodBean[] bookingHistory;

    @Override
    public String toString() {
        return "GetGroupedHistoricBookingsResponseBean{" +
                "bookingHistory=" + Arrays.toString(bookingHistory) +
                '}';
    }
}
