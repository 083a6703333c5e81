/*
 * Holds one stop's detail together with its booking breaks; BusStopDetailResponseWrapperBean
 * carries it as its response.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusStopDetailBean;

import java.util.Arrays;

public class BusStopDetailResponseBean {
    public TransitBusStopDetailBean stop;
    /**
     * Printed element by element through Arrays.toString, or as null if absent.
     */
    public BookingBreakBean[] bookingBreaks;

    @Override
    public String toString() {
        return "BusStopDetailResponseBean{" +
                "stop=" + stop +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                '}';
    }
}
