/*
 * Receives the outcome of the step before a booking: success, a detected duplicate Booking, or an
 * error with retry, later-try and login flags.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;

public interface PreBookingProcessCallback {
    void onPreBookingOk();

    void onBookingDuplicateDetected(Booking duplicated);

    void onPreBookingError(String error, boolean canRetry, boolean canTryLater, boolean isLoginError);
}
