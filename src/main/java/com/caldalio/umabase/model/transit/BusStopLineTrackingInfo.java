/*
 * Tracking data for one line at a stop: the line id, a text summary of the next buses and an array
 * of BusTracking entries. Its toString prints that array element by element through
 * Arrays.toString.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class BusStopLineTrackingInfo {

    private String idLine;
    private String nextBusesInfo;
    private BusTracking[] buses;

    public void setIdLine(String idLine) {
        this.idLine = idLine;
    }

    public String getIdLine() {
        return idLine;
    }

    public void setNextBusesInfo(String nextBusesInfo) {
        this.nextBusesInfo = nextBusesInfo;
    }

    public String getNextBusesInfo() {
        return nextBusesInfo;
    }

    public BusTracking[] getBuses() {
        return buses;
    }

    public void setBuses(BusTracking[] buses) {
        this.buses = buses;
    }

    /**
     * Arrays.toString prints "null" when buses has not been set.
     */
    @Override
    public String toString() {
        return "{" +
                "idLine='" + idLine + '\'' +
                ", nextBusesInfo='" + nextBusesInfo + '\'' +
                ", buses=" + Arrays.toString(buses) +
                '}';
    }
}
