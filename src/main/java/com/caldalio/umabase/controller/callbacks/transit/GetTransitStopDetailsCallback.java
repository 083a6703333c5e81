/*
 * Gives a stop's details plus the fav flag on success, or an error text.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitBusStopDetail;

public interface GetTransitStopDetailsCallback {
    void onStopDetailOk(TransitBusStopDetail busStop, boolean fav);
    void onStopDetailError(String error);
}
