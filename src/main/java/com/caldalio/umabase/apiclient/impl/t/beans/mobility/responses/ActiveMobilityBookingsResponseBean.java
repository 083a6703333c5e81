/*
 * Response payload listing the active mobility bookings. toString prints null for a missing array
 * and formats each booking through MobilityBookingBean's own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared.MobilityBookingBean;

import java.util.Arrays;

public class ActiveMobilityBookingsResponseBean {

    public MobilityBookingBean[] bookings;


    @Override
    public String toString() {
        return "ActiveMobilityBookingsResponseBean{" +
                "bookings=" + Arrays.toString(bookings) +
                '}';
    }
}
