/*
 * A route update succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface ProcessUpdateRouteCallback {
    void onRouteUpdatedOk();
    void onRouteUpdateError(String errorMessage);
}
