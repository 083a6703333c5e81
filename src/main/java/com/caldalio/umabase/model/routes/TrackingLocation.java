/*
 * Represents one immutable tracked position with a compact text form. It is built either from raw
 * integer fields or from an Android Location plus an optional battery level. encode writes the
 * fields separated by ';' into a shared StringBuilder, and decode turns that text back into an
 * instance. Missing accuracy or speed is stored as -1, so hasAccuracy and hasSpeed still report it
 * after a round trip.
 */
package com.caldalio.umabase.model.routes;

import android.location.Location;

import com.caldalio.umabase.util.GeoUtils;

import java.util.regex.Pattern;

public class TrackingLocation {

    private static final int NO_ACCURACY_VALUE = -1;

    private static final int NO_SPEED_VALUE = -1;

    private static final char SEPARATOR = ';';

    /**
     * A regex made from the single ';' character; Pattern.split drops trailing empty fields, and
     * decode relies on this when no battery value was written.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile(String.valueOf(SEPARATOR));

    private final int lat;
    private final int lon;
    private final int accuracyM;
    private final int speedKmh;
    private final long ts;
    private final Integer batteryPercent;

    public TrackingLocation(final int lat, final int lon, final int accuracyM, final int speedKmh, final long ts, final Integer batteryPercent) {
        this.lat = lat;
        this.lon = lon;
        this.accuracyM = accuracyM;
        this.speedKmh = speedKmh;
        this.ts = ts;
        this.batteryPercent = batteryPercent;
    }

    public TrackingLocation(final Location loc, final Integer batteryPercent) {
        this.lat = GeoUtils.coordinateDegrees2Microdegrees(loc.getLatitude());
        this.lon = GeoUtils.coordinateDegrees2Microdegrees(loc.getLongitude());
        this.accuracyM = (loc.hasAccuracy()) ? Math.round(loc.getAccuracy()) : NO_ACCURACY_VALUE;
        // Location speed is in metres per second; multiplying by 3.6 gives km/h, so 10 m/s becomes
        // 36.
        this.speedKmh = (loc.hasSpeed()) ? Math.round(loc.getSpeed() * 3.6f) : NO_SPEED_VALUE;
        // The timestamp is the time of construction, not the fix time carried by the Location.
        this.ts = System.currentTimeMillis();
        this.batteryPercent = batteryPercent;
    }

    public int getLat() {
        return lat;
    }

    public int getLon() {
        return lon;
    }

    public int getAccuracyM() {
        return accuracyM;
    }

    public int getSpeedKmh() {
        return speedKmh;
    }

    public long getTs() {
        return ts;
    }

    /**
     * Returns null for null or empty input, for fewer than five fields, or for any field that
     * fails to parse. A sixth field becomes the battery value, and any further fields are ignored.
     * For example, "1;2;3;4;5;" splits into five fields and decodes with a null battery, while
     * "1;2;3;4" decodes to null.
     */
    public static TrackingLocation decode(final String encodedLocation) {
        TrackingLocation result = null;
        if (encodedLocation != null && encodedLocation.length() > 0) {
            String[] strings = SPLIT_PATTERN.split(encodedLocation);
            if (strings != null && strings.length >= 5) {
                try {
                    final Integer batteryPercent = (strings.length > 5 &&
                            strings[5] != null &&
                            strings[5].length() > 0) ?
                            Integer.valueOf(Integer.parseInt(strings[5])) : null;
                    return new TrackingLocation(
                            Integer.parseInt(strings[0]),
                            Integer.parseInt(strings[1]),
                            Integer.parseInt(strings[2]),
                            Integer.parseInt(strings[3]),
                            Long.parseLong(strings[4]),
                            batteryPercent
                    );
                } catch (Exception e) {
                    // malformed entries decode to null
                }
            }
        }
        return result;
    }

    public void encode(final StringBuilder b) {
        b.append(lat).append(TrackingLocation.SEPARATOR);
        b.append(lon).append(TrackingLocation.SEPARATOR);
        b.append(accuracyM).append(TrackingLocation.SEPARATOR);
        b.append(speedKmh).append(TrackingLocation.SEPARATOR);
        b.append(ts).append(TrackingLocation.SEPARATOR);
        if (batteryPercent != null) {
            b.append(batteryPercent);
        }
    }

    public boolean hasAccuracy() {
        return (accuracyM != NO_ACCURACY_VALUE);
    }

    public boolean hasSpeed() {
        return (speedKmh != NO_SPEED_VALUE);
    }

    public Integer getBatteryPercent() {
        return batteryPercent;
    }
}
