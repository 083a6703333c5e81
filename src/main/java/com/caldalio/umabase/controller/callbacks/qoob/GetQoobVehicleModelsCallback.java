/*
 * Delivers an array of QoobVehicleModel on success, or an error message on failure.
 */
package com.caldalio.umabase.controller.callbacks.qoob;

import com.caldalio.umabase.model.qoob.QoobVehicleModel;

public interface GetQoobVehicleModelsCallback {
    void onGetQoobVehiclModelsOk(QoobVehicleModel[] result);
    void onGetQoobVehiclModelsError(String errorMessage);
}
