/*
 * Success carries a vehicle list with north, south, east and west bounds, a centre point and a
 * requestId, and failure carries a message with a requestId.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityVehicleList;

public interface GetMobilityVehicleListCallback {
    void onVehicleListOk(MobilityVehicleList result,
                         double northLatitude,
                         double southLatitude,
                         double eastLongitude,
                         double westLongitude,
                         double centerLatitude,
                         double centerLongitude,
                         Long requestId);
    /**
     * requestId is a boxed Long here as in the success method, so either outcome can be tied to
     * the same identifier, and it may be null.
     */
    void onVehicleListError(String errorMessage, Long requestId);
}
