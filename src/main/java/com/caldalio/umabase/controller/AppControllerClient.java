/*
 * Extends the base client callbacks with a location-need query and a notification when the UI
 * listener changes.
 */
package com.caldalio.umabase.controller;

public interface AppControllerClient extends BaseAppControllerClient {
    boolean needsLocation();

    void onUIListenerUpdated(AppControllerListener listener);
}
