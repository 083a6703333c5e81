/*
 * Holds a route duration as display text plus a numeric value, which getValueSeconds returns
 * unchanged as seconds.
 */
package com.caldalio.umabase.geo.google.beans;

public class GoogleRouteDuration {
    public String text;
    public int value;

    public int getValueSeconds() {
        return value;
    }

    @Override
    public String toString() {
        return "GoogleRouteDuration{" +
                "text='" + text + '\'' +
                ", value=" + value +
                '}';
    }
}
