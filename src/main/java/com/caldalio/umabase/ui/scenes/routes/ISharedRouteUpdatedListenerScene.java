/*
 * Callbacks that report a shared route update, or a route shared with a passenger given by ids and
 * name, each with an error message.
 */
package com.caldalio.umabase.ui.scenes.routes;

import com.caldalio.umabase.model.routes.DriverRoute;

public interface ISharedRouteUpdatedListenerScene {

    void onSharedRouteUpdated(DriverRoute route, String errorMsg);

    void onSharedRouteAsPassengerUpdated(long passengerId, String passengerName, long trackingId, long routeId, String errorMsg);

}
