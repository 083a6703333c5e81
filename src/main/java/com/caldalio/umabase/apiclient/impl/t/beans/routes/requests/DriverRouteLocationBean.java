package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

/**
 * Primitives read 0 when unset; only the Integer fields can be null.
 */
public class DriverRouteLocationBean {
    public double lo; //longitude
    public double la; //latitude
    public Integer kmh; // speed (km/h)
    public Integer accM; //accuracy
    public long ts; // timestamp
    public Integer batt; // battery level
}
