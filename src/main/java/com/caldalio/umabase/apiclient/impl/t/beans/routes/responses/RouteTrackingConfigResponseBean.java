/*
 * Payload carrying the route tracking settings; toString delegates to RouteTrackingConfigBean so
 * the flags and carousel pages print.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.RouteTrackingConfigBean;

public class RouteTrackingConfigResponseBean {

    public RouteTrackingConfigBean config;

    @Override
    public String toString() {
        return "RouteTrackingConfigResponseBean{" +
                "config=" + config +
                '}';
    }
}
