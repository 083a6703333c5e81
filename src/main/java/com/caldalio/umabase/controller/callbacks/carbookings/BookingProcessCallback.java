/*
 * Receives a booking attempt's outcome: success, a payment validation redirect for a booking id,
 * or an error with retry, later-try and login flags.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

public interface BookingProcessCallback {

    void onBookingPaymentValidationRequired(String redirectUrl, long bookingId);

    void onBookingOK();

    void onBookingError(String error, boolean canRetry, boolean canTryLater, boolean isLoginError, long newBookingId);
}
