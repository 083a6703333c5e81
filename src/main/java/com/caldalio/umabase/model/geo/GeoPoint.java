/*
 * Immutable point stored as two integers, with degree values worked out on demand through
 * GeoUtils. buildFromDegrees converts once on the way in and the degree getters convert back on
 * the way out. Because each value passes through an int, not every double survives the round trip
 * unchanged.
 */
package com.caldalio.umabase.model.geo;

import com.caldalio.umabase.util.GeoUtils;

public class GeoPoint {
    private final int lat;
    private final int lon;

    public GeoPoint(int lat, int lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public static GeoPoint buildFromDegrees(
            double latDegrees,
            double lotDegrees)
    {
        int latMicrodegrees = GeoUtils.coordinateDegrees2Microdegrees(latDegrees);
        int lotMicrodegrees = GeoUtils.coordinateDegrees2Microdegrees(lotDegrees);
        return new GeoPoint(latMicrodegrees, lotMicrodegrees);
    }

    public int getLatMicroDegrees() {
        return lat;
    }

    public int getLotMicroDegrees() {
        return lon;
    }

    public double getLatDegrees() {
        return GeoUtils.coordinateMicrodegrees2Degrees(lat);
    }

    public double getLonDegrees() {
        return GeoUtils.coordinateMicrodegrees2Degrees(lon);
    }

    @Override
    public String toString() {
        // Prints the raw stored integers, not degrees.
        return "(" + lat + ", " + lon + ')';
    }
}
