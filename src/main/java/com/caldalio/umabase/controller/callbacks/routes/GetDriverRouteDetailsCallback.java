/*
 * Delivers DriverRouteDetails on success, or an error message on failure.
 */
package com.caldalio.umabase.controller.callbacks.routes;

import com.caldalio.umabase.model.routes.DriverRouteDetails;

public interface GetDriverRouteDetailsCallback {
    void onGetRouteDetailsOk(DriverRouteDetails driverRouteDetails);
    void onGetRouteDetailsError(String message);
}
