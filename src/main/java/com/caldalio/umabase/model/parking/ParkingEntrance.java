/*
 * Plain data holder for one parking entrance: a free-text address plus a latitude and longitude.
 * Both coordinates are doubles that read 0.0 until their setters run.
 */
package com.caldalio.umabase.model.parking;

/**
 * An entrance of a parking: its address and position.
 */
public class ParkingEntrance {

    private String address;
    private double lat;
    private double lon;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
