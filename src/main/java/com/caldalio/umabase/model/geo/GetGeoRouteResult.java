/*
 * Immutable route answer carrying only the encoded waypoint string given to its constructor.
 */
package com.caldalio.umabase.model.geo;

public class GetGeoRouteResult {

    private final String encodedWaypoints;

    public GetGeoRouteResult(final String encodedWaypoints) {
        this.encodedWaypoints = encodedWaypoints;
    }

    public String getEncodedWaypoints() {
        return encodedWaypoints;
    }
}
