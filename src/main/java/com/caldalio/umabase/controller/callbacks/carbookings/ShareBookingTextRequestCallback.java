/*
 * Receives the share-text outcome for a booking: the response text or an error, each passed with
 * the Booking.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.Booking;

public interface ShareBookingTextRequestCallback {
    void onShareBookingTextOK(Booking booking, String response);

    void onShareBookingTextError(Booking booking, String error);
}
