/*
 * A single method carries the parking id, the Parking and an error message together.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.parking.Parking;

public interface GetParkingDetailCallback {
    void onGetParkingDetail(String parkingId, Parking parking, String errorMessage);
}
