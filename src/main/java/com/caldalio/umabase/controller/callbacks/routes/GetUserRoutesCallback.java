/*
 * Success gives an ArrayList of DriverRouteHeader plus a mustRefresh flag, and failure gives a
 * message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

import com.caldalio.umabase.model.routes.DriverRouteHeader;

import java.util.ArrayList;

public interface GetUserRoutesCallback {

    void onGetRoutes(ArrayList<DriverRouteHeader> routes, boolean mustRefresh);
    void onGetRoutesError(String message);
}
