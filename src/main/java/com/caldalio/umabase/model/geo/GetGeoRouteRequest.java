/*
 * Immutable route query holding origin and destination coordinates plus a travel mode string. The
 * constructor is private, so the two static factories are the only way to build one, and each
 * fixes the mode to one of the two constants.
 */
package com.caldalio.umabase.model.geo;

/**
 * Get a route between two points
 *
 */
public class GetGeoRouteRequest {

    private static final String MODE_DRIVE = "CAR";
    private static final String MODE_WALK = "WALK";
    /**
     * Coordinates are kept as plain doubles, origin first and then destination, with no range
     * check.
     */
    private final double oriLat;
    private final double oriLon;
    private final double destLat;
    private final double destLon;
    private final String mode;

    private GetGeoRouteRequest(double oriLat, double oriLon, double destLat, double destLon, String mode) {
        this.oriLat = oriLat;
        this.oriLon = oriLon;
        this.destLat = destLat;
        this.destLon = destLon;
        this.mode = mode;
    }

    public static GetGeoRouteRequest newWalkingRoute(double oriLat, double oriLon, double destLat, double destLon) {
        return new GetGeoRouteRequest(oriLat, oriLon, destLat, destLon, MODE_WALK);
    }

    public static GetGeoRouteRequest newDrivingRoute(double oriLat, double oriLon, double destLat, double destLon) {
        return new GetGeoRouteRequest(oriLat, oriLon, destLat, destLon, MODE_DRIVE);
    }

    public double getOriLat() {
        return oriLat;
    }

    public double getOriLon() {
        return oriLon;
    }

    public double getDestLat() {
        return destLat;
    }

    public double getDestLon() {
        return destLon;
    }

    public String getMode() {
        return mode;
    }
}
