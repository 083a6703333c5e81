/*
 * Success passes the finished DriverRoute, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

import com.caldalio.umabase.model.routes.DriverRoute;

public interface ProcessFinishAutoRouteCallback {

    void onAutoRouteFinishOk(DriverRoute routeFinished);

    void onAutoRouteFinishError(String message);
}
