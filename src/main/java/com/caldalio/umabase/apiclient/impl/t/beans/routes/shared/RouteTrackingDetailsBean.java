/*
 * Route details payload pairing the full RouteTrackingBean with a plain string array of actions.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

import java.util.Arrays;

public class RouteTrackingDetailsBean {

    public String actions[];
    public RouteTrackingBean routeTracking;

    @Override
    public String toString() {
        return "RouteTrackingDetailsBean{" +
                "actions=" + Arrays.toString(actions) +
                ", routeTracking=" + routeTracking +
                '}';
    }
}
