/*
 * Success carries no data, while failure carries an error message.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

public interface FindMobilityBookingVehicleCallback {
    void onFindMobilirtBookingVehicleOk();
    void onFindMobilirtBookingVehicleError(String errorMessage);
}
