/*
 * Receives the outcome of editing a booking: the edited Booking, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;

public interface EditBookingCallback {
    void onBookingEditionOk(Booking booking);

    void onBookingEditionError(String error);
}
