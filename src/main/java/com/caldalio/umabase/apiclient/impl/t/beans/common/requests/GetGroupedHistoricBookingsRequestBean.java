/*
 * Wraps a historic bookings filter bean together with a count and a timezone string.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class GetGroupedHistoricBookingsRequestBean
{
    public GroupedHistoricBookingsFilterBean bookingFilter;
    public int bookingCount;
    public String timezone;
}
