/*
 * Vehicle creation succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.parking;

public interface CreateNewVehicleCallback {
    void onVehicleCreatedOk();
    void onVehicleCreationError(String message);
}
