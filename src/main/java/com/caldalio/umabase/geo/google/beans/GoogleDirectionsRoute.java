package com.caldalio.umabase.geo.google.beans;

import java.util.Arrays;

public class GoogleDirectionsRoute {
    public Object bounds;
    public String summary;
    public GoogleDirectionsLeg[] legs;
    public String copyrights;
    public GoogleDirectionsOverviewPolyline overview_polyline;
    public Object fare;
    public Object[] waypoint_order;
    public Object[] warnings;

    @Override
    public String toString() {
        return "GoogleDirectionsRoute{" +
                "summary='" + summary + '\'' +
                ", legs=" + Arrays.toString(legs) +
                ", copyrights='" + copyrights + '\'' +
                ", overview_polyline=" + overview_polyline +
                '}';
    }
}
