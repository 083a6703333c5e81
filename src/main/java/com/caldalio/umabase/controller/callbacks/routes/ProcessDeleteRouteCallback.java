/*
 * Route deletion succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface ProcessDeleteRouteCallback {
    void onRouteDeletedOk();
    void onRouteDeleteError(String errorMessage);
}
