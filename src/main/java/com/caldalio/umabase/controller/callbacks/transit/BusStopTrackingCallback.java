/*
 * Reports bus tracking results: the tracking info with its line route code on success, or an error
 * message.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.BusStopTrackingInfo;

public interface BusStopTrackingCallback {
    void onBusTrackingOk(BusStopTrackingInfo busInfo, String busTransitLineRouteCode);
    void onBusTrackingError(String error);
}
