/*
 * Groups the tracking locations of one route together with a status and a database id, and
 * converts that list to and from a single string. Each location's own encoding is joined with '|'.
 * The setter and the three-argument constructor decode such a string back, dropping entries that
 * fail to decode. The location list is the only stored form, so getEncodedWaypoints rebuilds the
 * string on every call.
 */
package com.caldalio.umabase.model.routes;

import java.util.LinkedList;
import java.util.StringTokenizer;

public class TrackingLocationsChunk {

    public final static int TARGET_SIZE = 10;

    private static final int STATUS_INITIAL = 0;

    private static final char CHUNK_SEPARATOR = '|';

    private int status;

    private long routeId;

    private long dbId;

    private LinkedList<TrackingLocation> locations;

    public TrackingLocationsChunk(long routeId) {
        this.routeId = routeId;
        this.status = STATUS_INITIAL;
        // Decoding null yields an empty list, so a new chunk reports size 0 and encodes to an
        // empty string rather than null.
        setEncodedWaypoints(null);
    }

    public TrackingLocationsChunk(long routeId, int status, String encodedWaypoints) {
        this.routeId = routeId;
        this.status = status;
        setEncodedWaypoints(encodedWaypoints);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getEncodedWaypoints() {
        return _encode(locations);
    }

    public void setEncodedWaypoints(String encodedWaypoints) {
        locations = _decode(encodedWaypoints);
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getDbId() {
        return dbId;
    }

    public void setLocations(LinkedList<TrackingLocation> locations) {
        this.locations = locations;
    }

    public LinkedList<TrackingLocation> getLocations() {
        return locations;
    }

    public void addLocation(final TrackingLocation loc){
        if(locations == null){
            locations = new LinkedList<TrackingLocation>();
        }
        locations.add(loc);
    }

    public int size(){
        return (locations == null)? 0 : locations.size();
    }

    private String _encode(final LinkedList<TrackingLocation> list) {
        // A list set to null through setLocations encodes to null.
        if (list == null) return null;

        // The capacity is only a sizing hint of 32 characters per location.
        StringBuilder b = new StringBuilder(list.size() * 32);

        boolean first = true;
        for (final TrackingLocation loc : list) {
            // Null entries are skipped together with their separator, so they leave no empty slot.
            if (loc != null) {
                if (first) {
                    first = false;
                } else {
                    b.append(CHUNK_SEPARATOR);
                }
                loc.encode(b);
            }
        }
        return b.toString();
    }

    private LinkedList<TrackingLocation> _decode(final String encodedChunk) {
        LinkedList<TrackingLocation> result = new LinkedList<TrackingLocation>();
        if ((encodedChunk != null) && (encodedChunk.length() > 0)) {
            // StringTokenizer skips empty tokens, so "||" between entries adds nothing. For
            // example, "1;2;3;4;5;|6;7;8;9;10;80" decodes to two locations, the second with
            // battery 80.
            StringTokenizer st = new StringTokenizer(encodedChunk, String.valueOf(CHUNK_SEPARATOR), false);
            while (st.hasMoreTokens()) {
                TrackingLocation location = TrackingLocation.decode(st.nextToken());
                if (location != null) {
                    result.add(location);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "TrackingLocationsChunk{" +
                "status=" + status +
                ", routeId=" + routeId +
                ", dbId=" + dbId +
                ", size=" + size() +
                '}';
    }
}
