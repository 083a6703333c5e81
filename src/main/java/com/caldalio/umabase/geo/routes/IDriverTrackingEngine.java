/*
 * Defines a pluggable driver route-tracking backend, named by getPlatform and switched by
 * isEnabled. init hands it the app controller and the tracking manager, and login reports back
 * through a callback. The start, status-update and stop calls then drive recording until close.
 */
package com.caldalio.umabase.geo.routes;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;

public interface IDriverTrackingEngine{
    String getPlatform();
    boolean isEnabled();
    void init(AppController appController,DriverTrackingManager driverTrackingManager);

    boolean isUserLoggedIn();
    void login(PrepareForRouteTrackingCallback prepareForRouteTrackingCallback);
    void onUserUpdated(User user);
    void onUserLogout();

    void startRouteTracking(TakseeUIController activityToLaunch);
    void requestStatusUpdate();
    boolean isRecording();
    boolean isFinishingRecording();
    void stopRouteTracking();
    void close();
}
