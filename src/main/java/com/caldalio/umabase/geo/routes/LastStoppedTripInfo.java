/*
 * Mutable pair holding when the last trip was stopped and that trip's id. The no-argument
 * constructor leaves both at 0, and the other constructor sets both at once. The id is a long,
 * unlike the int tripID in DriverRouteTrackingStatus.
 */
package com.caldalio.umabase.geo.routes;

public class LastStoppedTripInfo {
    private long lastStopTS;
    private long lastStoppedTripId;

    public LastStoppedTripInfo() {
    }

    public LastStoppedTripInfo(long lastStopTS, long lastStoppedTripId) {
        this.lastStopTS = lastStopTS;
        this.lastStoppedTripId = lastStoppedTripId;
    }

    public long getLastStopTS() {
        return lastStopTS;
    }

    public void setLastStopTS(long lastStopTS) {
        this.lastStopTS = lastStopTS;
    }

    public long getLastStoppedTripId() {
        return lastStoppedTripId;
    }

    public void setLastStoppedTripId(long lastStoppedTripId) {
        this.lastStoppedTripId = lastStoppedTripId;
    }
}
