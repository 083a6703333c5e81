/*
 * Returns a CanParkHereResult, or an error message with a serverSideError flag, and both methods
 * echo the parking id and coordinates.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.parking.CanParkHereResult;

public interface CheckCanParkHereCallback {
    void onCheckCanParkHereResult(CanParkHereResult result, long parkingId, double latitude, double longitude);
    void onCheckCanParkHereError(String errorMessage, boolean serverSideError, long parkingId, double latitude, double longitude);
}
