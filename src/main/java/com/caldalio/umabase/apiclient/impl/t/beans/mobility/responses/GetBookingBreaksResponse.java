/*
 * Response payload holding an array of booking breaks, which may be null or empty.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

public class GetBookingBreaksResponse {

    public BookingBreakBean[] bookingBreaks;

}
