/*
 * Reports the outcome of creating a mobility booking, with a state update on success or an error
 * message on failure.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityBookingStateUpdate;

public interface CreateMobilityBookingCallback {
    void onCreateMobilityBookingOk(MobilityBookingStateUpdate result);
    void onCreateMobilityBookingError(String errorMessage);
}
