/*
 * Holds a mutable snapshot of a driver's route-tracking state: elapsed time, distance, trip id,
 * flags for recording, GPS and connectivity, and two nested enums that grade GPS quality and trip
 * outcome. Each field is set and read only through its own accessor, with no validation or
 * cross-checks, so callers must keep the values consistent themselves.
 */
package com.caldalio.umabase.geo.routes;

public class DriverRouteTrackingStatus {
    /**
     * Elapsed time is in milliseconds and distance is in metres; a new instance holds 0 for both
     * until a setter runs.
     */
    private long durationMS;
    private double distanceM;
    private int tripID;
    private boolean recording;
    private boolean GPSEnabled;
    /**
     * This field has the same name as the nested enum type, and Java tells the field and the type
     * apart by context. Like tripStatus, it stays null rather than UNKNOWN until it is set.
     */
    private GPSStatus GPSStatus;
    private TripStatus tripStatus;
    private boolean connectivity;
    /**
     * The start timestamp is a plain long, and this class fixes neither its unit nor its epoch.
     */
    private long startTS;

    public void setDurationMS(long durationMS) {
        this.durationMS = durationMS;
    }

    public long getDurationMS() {
        return durationMS;
    }

    public void setDistanceM(double distanceM) {
        this.distanceM = distanceM;
    }

    public double getDistanceM() {
        return distanceM;
    }

    public void setTripID(int tripID) {
        this.tripID = tripID;
    }

    public int getTripID() {
        return tripID;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setGPSEnabled(boolean GPSEnabled) {
        this.GPSEnabled = GPSEnabled;
    }

    public boolean isGPSEnabled() {
        return GPSEnabled;
    }

    public void setGPSStatus(GPSStatus GPSStatus) {
        this.GPSStatus = GPSStatus;
    }

    public GPSStatus getGPSStatus() {
        return GPSStatus;
    }

    public void setTripStatus(TripStatus tripStatus) {
        this.tripStatus = tripStatus;
    }

    public TripStatus getTripStatus() {
        return tripStatus;
    }

    public void setConnectivity(boolean connectivity) {
        this.connectivity = connectivity;
    }

    public boolean isConnectivity() {
        return connectivity;
    }

    public void setStartTS(long startTS) {
        this.startTS = startTS;
    }

    public long getStartTS() {
        return startTS;
    }

    /**
     * UNKNOWN is one of the outcomes, but a new instance's field is not set to it.
     */
    public enum TripStatus {
        UNKNOWN, NO_TRIP, GOOD_TRIP, BAD_TRIP,TEST_TRIP
    }

    public enum GPSStatus {
        UNKNOWN, GOOD, REGULAR, BAD
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, and an enum field that was never set prints as
        // null.
        return "DriverRouteTrackingStatus{" +
                "durationMS=" + durationMS +
                ", distanceM=" + distanceM +
                ", tripID=" + tripID +
                ", recording=" + recording +
                ", GPSEnabled=" + GPSEnabled +
                ", GPSStatus=" + GPSStatus +
                ", tripStatus=" + tripStatus +
                ", connectivity=" + connectivity +
                ", startTS=" + startTS +
                '}';
    }
}
