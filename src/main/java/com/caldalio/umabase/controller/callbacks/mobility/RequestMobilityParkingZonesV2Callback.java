/*
 * Has the same success-or-error shape as the string-array zone callback, but success carries a
 * MobilityParkingGeoAreasResponse.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityParkingGeoAreasResponse;

public interface RequestMobilityParkingZonesV2Callback {
    void onMobilityParkingZonesV2Ok(MobilityParkingGeoAreasResponse parkingZones);
    void onMobilityParkingZonesV2Error(String errorMessage);
}
