/*
 * Success passes the created manual DriverRoute, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

import com.caldalio.umabase.model.routes.DriverRoute;

public interface ProcessNewManualRouteCallback {
    void onManualRouteCreationOk(DriverRoute createdRoute);
    void onManualRouteCreationError(String message);
}
