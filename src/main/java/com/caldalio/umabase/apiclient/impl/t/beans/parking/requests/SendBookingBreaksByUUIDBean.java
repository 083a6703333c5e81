/*
 * Pairs a uuid string with an array of booking breaks so both travel together.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

public class SendBookingBreaksByUUIDBean {
    public String uuid;
    public BookingBreakBean[] bookingBreaks;
}
