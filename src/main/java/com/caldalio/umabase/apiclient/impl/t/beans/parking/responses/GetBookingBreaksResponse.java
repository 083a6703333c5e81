/*
 * Holds an array of booking breaks, which stays null until assigned.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

public class GetBookingBreaksResponse {
    public BookingBreakBean[] bookingBreaks;
}
