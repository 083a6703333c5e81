/*
 * Delivers the destination stops as an array on success, or an error text otherwise.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitBusStop;

public interface GetDestinationStopsCallback {
    void onGetDestStopsOk(TransitBusStop[] stops);
    void onGetDestStopsError(String error);
}
