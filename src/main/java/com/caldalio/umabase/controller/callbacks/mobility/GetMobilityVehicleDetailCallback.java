/*
 * Delivers a single mobility vehicle on success, or an error message on failure.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityVehicle;

public interface GetMobilityVehicleDetailCallback {
    void onVehicleDetailOk(MobilityVehicle vehicle);
    void onVehicleDetailError(String errorMessage);
}
