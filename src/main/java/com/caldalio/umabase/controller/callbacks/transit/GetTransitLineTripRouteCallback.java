/*
 * Delivers the route of one line trip on success, or a failure message.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitLineTripRoute;

public interface GetTransitLineTripRouteCallback {
    void onGetTransitLineTripRouteOk(TransitLineTripRoute lineRoute);
    void onGetTransitLineTripRouteError(String error);
}
