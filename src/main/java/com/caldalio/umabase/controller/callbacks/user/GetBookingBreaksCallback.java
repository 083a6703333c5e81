/*
 * Delivers the booking breaks as an array on success, or an error text.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.BookingBreak;

public interface GetBookingBreaksCallback {
    void onGetBookingBreaksOk(BookingBreak[] bookingBreaks);
    void onGetBookingBreaksError(String error);
}
