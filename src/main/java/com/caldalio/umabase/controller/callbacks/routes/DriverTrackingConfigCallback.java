/*
 * Returns a RouteTrackingConfig on success, or an error message on failure.
 */
package com.caldalio.umabase.controller.callbacks.routes;

import com.caldalio.umabase.model.routes.RouteTrackingConfig;

public interface DriverTrackingConfigCallback {
    void onGetRouteTrackingConfigOk(RouteTrackingConfig config);
    void onGetRouteTrackingConfigError(String message);
}
