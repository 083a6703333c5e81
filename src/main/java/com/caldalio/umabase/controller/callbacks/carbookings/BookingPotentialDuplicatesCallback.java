/*
 * Receives the result of a duplicate-booking check: no duplicate, an error message, or the Booking
 * found as a duplicate.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;

public interface BookingPotentialDuplicatesCallback {
    void onBookingDuplicateCheckOk();

    void onBookingDuplicateCheckError(String error);

    void onBookingDuplicateDetected(Booking duplicated);
}
