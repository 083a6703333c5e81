/*
 * Groups routes under one date: date is kept as the received string, and routeList holds the brief
 * SimpleRouteTrackingBean entries for it.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.routes.shared.SimpleRouteTrackingBean;

import java.util.Arrays;

public class RouteTrackingGroupBean {

    public String date;
    public SimpleRouteTrackingBean routeList[];

    @Override
    public String toString() {
        return "RouteTrackingGroupBean{" +
                "date='" + date + '\'' +
                ", routeList=" + Arrays.toString(routeList) +
                '}';
    }
}
