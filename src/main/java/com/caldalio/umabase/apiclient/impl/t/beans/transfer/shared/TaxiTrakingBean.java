/*
 * Holds a tracked position and bearing as doubles, with eta, waypoints and distance kept as
 * strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

public class TaxiTrakingBean {
    public double lat;
    public double lng;
    public double bearing;
    public String eta;
    public String routeWayPoints;
    public String estimatedDistance;
}
