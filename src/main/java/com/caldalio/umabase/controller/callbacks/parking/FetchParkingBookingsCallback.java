/*
 * Has no separate error method: its single method receives an ArrayList of parking bookings and a
 * serverSideError flag.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.parking.ParkingBooking;

import java.util.ArrayList;

public interface FetchParkingBookingsCallback {
    void onListParkingBookings(ArrayList<ParkingBooking> parkingBookingList, boolean serverSideError);
}
