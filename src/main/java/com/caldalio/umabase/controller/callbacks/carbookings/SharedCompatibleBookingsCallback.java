/*
 * Receives the list of bookings found compatible for sharing.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;

import java.util.ArrayList;

public interface SharedCompatibleBookingsCallback {
    void onSharedBookingsFound(ArrayList<Booking> bookings);
}
