/*
 * Receives the outcome of a booking cancellation: success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

public interface BookingCancellationProcessCallback {

    void onBookingCancelledOK();

    void onBookingCancellationError(String error);
}
