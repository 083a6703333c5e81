/*
 * Mutable holder for a tracked taxi's latest state: its Location, an estimated distance and ETA
 * kept as strings, and an encoded waypoint string. Each field is set on its own and stays null
 * until its setter is called.
 */
package com.caldalio.umabase.model.booking;

import android.location.Location;

public class TaxiTraking {
    private String estimatedDistance;
    private String eta;
    private Location loc;
    private String encodedWaypoints;

    public Location getLoc() {
        return loc;
    }

    public void setLoc(Location loc) {
        this.loc = loc;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(String estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public void setEncodedWaypoints(String encodedWaypoints) {
        this.encodedWaypoints = encodedWaypoints;
    }

    public String getEncodedWaypoints() {
        return encodedWaypoints;
    }
}
