/*
 * Holds a route distance as display text plus a numeric value, which getValueMeters returns
 * unchanged as meters.
 */
package com.caldalio.umabase.geo.google.beans;

public class GoogleRouteDistance {
    public String text;
    public int value;

    public int getValueMeters() {
        return value;
    }

    @Override
    public String toString() {
        return "GoogleRouteDistance{" +
                "text='" + text + '\'' +
                ", value=" + value +
                '}';
    }
}
