/*
 * Callback pair for a geo route request: success receives the result, error receives a message,
 * and both receive the request.
 */
package com.caldalio.umabase.controller.callbacks.geo;

import com.caldalio.umabase.model.geo.GetGeoRouteRequest;
import com.caldalio.umabase.model.geo.GetGeoRouteResult;

public interface GetGeoRouteCallback {
    void onGeoRouteOk(GetGeoRouteResult result, GetGeoRouteRequest content);
    void onGeoRouteError(String message, GetGeoRouteRequest contentOnError);
}
