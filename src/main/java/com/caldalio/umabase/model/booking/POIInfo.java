package com.caldalio.umabase.model.booking;

import java.io.Serializable;

/**
 * A point of interest (airport, station...) offered as a pickup: its position, the
 * instructions shown to the user and whether a flight number is asked for.
 */
public class POIInfo implements Serializable {

    private long id;
    private String name;
    private double lat;
    private double lon;
    private String instructions;
    private boolean askFlightNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public boolean getAskFlightNumber() {
        return askFlightNumber;
    }

    public void setAskFlightNumber(boolean askFlightNumber) {
        this.askFlightNumber = askFlightNumber;
    }
}
