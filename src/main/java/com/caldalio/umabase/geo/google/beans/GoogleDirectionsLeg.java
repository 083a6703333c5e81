package com.caldalio.umabase.geo.google.beans;

import java.util.Arrays;

/**
 * One leg of a Directions route (from one waypoint to the next), with its distance, its
 * duration with and without traffic, and its steps.
 */
public class GoogleDirectionsLeg {
    public GoogleRouteDistance distance;
    public GoogleRouteDuration duration;
    public GoogleRouteDuration duration_in_traffic;
    public GoogleDirectionsStep[] steps;

    @Override
    public String toString() {
        return "GoogleDirectionsLeg{" +
                "distance=" + distance +
                ", duration=" + duration +
                ", duration_in_traffic=" + duration_in_traffic +
                ", steps=" + Arrays.toString(steps) +
                '}';
    }
}
