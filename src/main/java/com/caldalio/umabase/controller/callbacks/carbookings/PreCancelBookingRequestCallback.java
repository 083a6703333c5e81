/*
 * Receives the outcome of a pre-cancellation request, its BookingCancelInfo or an error message;
 * both calls carry the Booking concerned.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingCancelInfo;

public interface PreCancelBookingRequestCallback {
    void onPreCancelBookingOK(Booking booking, BookingCancelInfo result);

    void onPreCancelBookingError(Booking booking, String error);
}
