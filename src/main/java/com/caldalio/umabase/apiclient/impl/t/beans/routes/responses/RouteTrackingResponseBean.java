/*
 * Payload that holds one full RouteTrackingBean, placed under response in
 * RouteResponseWrapperBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.RouteTrackingBean;

public class RouteTrackingResponseBean {
    public RouteTrackingBean routeTracking;

    @Override
    public String toString() {
        return "RouteTrackingResponseBean{" +
                "routeTracking=" + routeTracking +
                '}';
    }
}
