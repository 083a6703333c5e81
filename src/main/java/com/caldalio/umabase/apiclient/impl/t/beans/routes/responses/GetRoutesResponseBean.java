/*
 * Route list payload: history arrives as an array of groups, each holding routes under one date.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.responses;

import java.util.Arrays;

public class GetRoutesResponseBean {

    public RouteTrackingGroupBean[] routeHistory;

    @Override
    public String toString() {
        // Arrays.toString prints "null" if routeHistory is absent.
        return "GetRoutesResponseBean{" +
                "routeHistory=" + Arrays.toString(routeHistory) +
                '}';
    }
}
