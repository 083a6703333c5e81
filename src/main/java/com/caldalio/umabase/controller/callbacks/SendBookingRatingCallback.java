/*
 * Reports the outcome of sending a booking rating: an error message, or the resulting Booking.
 */
package com.caldalio.umabase.controller.callbacks;

import com.caldalio.umabase.model.booking.Booking;

public interface SendBookingRatingCallback {
    void onBookingRatingError(String error);
    void onBookingRatingOK(Booking booking);
}
