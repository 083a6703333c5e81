/*
 * Success delivers an array of mobility bookings plus a mustRefresh flag, and failure delivers an
 * error message.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityBooking;

public interface GetActiveMobilityBokingsCallback {
    void onGetActiveMobilityBookingsOk(MobilityBooking[] result, boolean mustRefresh);
    void onGetActiveMobilityBookingsError(String errorMessage);
}
