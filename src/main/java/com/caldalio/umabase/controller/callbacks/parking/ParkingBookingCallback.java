/*
 * Allows three outcomes: a booking on success, an error message, or a payment validation URL
 * together with its booking.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.parking.ParkingBooking;

public interface ParkingBookingCallback {
    void onParkingBookingOk(ParkingBooking parkingBooking);
    void onParkingBookingError(String errorMessage);
    void onParkingBookingPaymentValidationRequired(String paymentValidationUrl, ParkingBooking parkingBooking);
}
