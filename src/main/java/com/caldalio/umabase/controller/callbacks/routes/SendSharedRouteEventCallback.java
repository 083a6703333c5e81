/*
 * Success passes an eventId string, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface SendSharedRouteEventCallback {
    void onSendSharedRouteEventOk(String eventId);
    void onSendSharedRouteEventError(String message);
}
