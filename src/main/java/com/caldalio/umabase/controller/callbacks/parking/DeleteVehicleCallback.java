/*
 * Success passes a long named licensePlate, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.parking;

public interface DeleteVehicleCallback {
    void onVehicleDeletedOk(long licensePlate);
    void onVehicleDeleteError(String message);
}
