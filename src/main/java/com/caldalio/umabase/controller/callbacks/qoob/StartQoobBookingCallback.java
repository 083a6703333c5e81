/*
 * Success passes the started booking as a ParkingBooking, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.qoob;

import com.caldalio.umabase.model.parking.ParkingBooking;

public interface StartQoobBookingCallback {
    void onStartQoobBookingOk(ParkingBooking booking);
    void onStartQoobBookingError(String errorMessage);
}
