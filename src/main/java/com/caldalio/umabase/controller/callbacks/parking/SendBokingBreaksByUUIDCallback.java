/*
 * Success carries an array of BookingBreak objects, and failure carries an error message.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.user.BookingBreak;

public interface SendBokingBreaksByUUIDCallback {
    void onSendBookingBreaksByUUIDOk(BookingBreak[] bookingBreaks);
    void onSendBookingBreaksByUUIDOkError(String errorMessage);
}
