/*
 * Holds the top-level directions response: a status string and the route array. The travel-mode
 * and geocoded-waypoint arrays stay untyped and are left out of toString.
 */
package com.caldalio.umabase.geo.google.beans;

import java.util.Arrays;

public class GoogleDirectionsRouteResponse {
    public String status;
    public GoogleDirectionsRoute[] routes;
    public Object[] available_travel_modes, geocoded_waypoints;

    @Override
    public String toString() {
        return "GoogleDirectionsRouteResponse{" +
                "status='" + status + '\'' +
                ", routes=" + Arrays.toString(routes) +
                '}';
    }
}
