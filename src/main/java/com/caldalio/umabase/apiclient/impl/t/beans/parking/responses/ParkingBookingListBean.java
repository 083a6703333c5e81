/*
 * Holds an array of parking bookings; toString lists each one through Arrays.toString, or prints
 * "null" for an unset array.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBookingBean;

import java.util.Arrays;

public class ParkingBookingListBean {
    public ParkingBookingBean[] bookings;

    @Override
    public String toString() {
        return "ParkingBookingListBean{" +
                "bookings=" + Arrays.toString(bookings) +
                '}';
    }
}
