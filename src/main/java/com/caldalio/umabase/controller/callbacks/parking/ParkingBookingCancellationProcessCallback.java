/*
 * Success passes the canceled booking, and failure passes the booking concerned along with an
 * error message.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.parking.ParkingBooking;

public interface ParkingBookingCancellationProcessCallback {
    void onParkingBookingCancellationOk(ParkingBooking canceledBooking);
    void onParkingBookingCancellationError(ParkingBooking booking, String errorMessage);
}
