/*
 * Delivers parking zones as a string array, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

public interface RequestMobilityParkingZonesCallback {
    void onMobilityParkingZonesOk(String[] parkingZones);
    void onMobilityParkingZonesError(String errorMessage);
}
