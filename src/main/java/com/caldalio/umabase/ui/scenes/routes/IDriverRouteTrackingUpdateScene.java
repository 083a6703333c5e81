/*
 * Callbacks through which a scene learns that route recording started or stopped, or receives a
 * full tracking status, each with an error message.
 */
package com.caldalio.umabase.ui.scenes.routes;

import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;

public interface IDriverRouteTrackingUpdateScene {

    void onRouteTrackingChanged(boolean recording, String errorMsg);

    void onRouteTrackingStatus(DriverRouteTrackingStatus status, String errorMsg);

}
