/*
 * Both outcomes carry the trip id, so a listener can match each stop list or error to its request.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitBusStop;

public interface GetTransitStopsCallback {
    void onTransitStopsOk(TransitBusStop[] busStops, long transitLineTripId);
    void onTransitStopsError(String error, long transitLineTripId);
}
