/*
 * Envelope for one route: inherited meta plus a payload whose routeTracking field holds the full
 * RouteTrackingBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class RouteResponseWrapperBean extends SimpleResponseBean {

    public RouteTrackingResponseBean response;


    @Override
    public String toString() {
        return "RouteResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
