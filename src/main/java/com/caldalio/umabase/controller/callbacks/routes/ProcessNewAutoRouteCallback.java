/*
 * Success passes the created DriverRoute, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

import com.caldalio.umabase.model.routes.DriverRoute;

public interface ProcessNewAutoRouteCallback {

    void onAutoRouteCreationOk(DriverRoute createdRoute);

    void onAutoRouteCreationError(String message);

}
