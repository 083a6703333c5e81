/*
 * Tracking preparation succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface PrepareForRouteTrackingCallback {
    void onPrepareForRouteTrackingOk();
    void onPrepareForRouteTrackingError(String message);
}
