/*
 * Envelope for one route's details: inherited meta plus a RouteTrackingDetailsBean holding the
 * full route and its string array of actions.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.RouteTrackingDetailsBean;

public class RouteDetailsResponseWrapperBean extends SimpleResponseBean {

    public RouteTrackingDetailsBean response;

    @Override
    public String toString() {
        // The nested response prints through RouteTrackingDetailsBean.toString, which expands the
        // whole route.
        return "RouteDetailsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
