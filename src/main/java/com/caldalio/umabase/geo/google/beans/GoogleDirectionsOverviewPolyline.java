/*
 * Holds a route's overview polyline as the raw points string.
 */
package com.caldalio.umabase.geo.google.beans;

public class GoogleDirectionsOverviewPolyline {
    public String points;
}
