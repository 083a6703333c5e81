/*
 * Receives fetched bookings, with hasNext telling whether more remain to fetch.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;

import java.util.ArrayList;

public interface FetchBookingsCallback {
    void onListBookings(ArrayList<Booking> result, boolean hasNext);
}
