/*
 * Success passes an ownerForTracking string, and failure passes an error message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface CreateUserFromTrackingPlatformCallback {
    void onTrackingPlatformUserCreatedOk(String ownerForTracking);
    void onTrackingPlatformUserCreationError(String message);
}
