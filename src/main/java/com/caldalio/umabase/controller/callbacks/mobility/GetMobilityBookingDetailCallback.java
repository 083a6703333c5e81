/*
 * Delivers one mobility booking on success, or an error message on failure.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityBooking;

public interface GetMobilityBookingDetailCallback {
    void onGetMobilityBookingDetailOk(MobilityBooking booking);
    void onGetMobilityBookingDetailError(String errorMessage);
}
