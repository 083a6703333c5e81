/*
 * Requests a driving route between two coordinates from the Google Directions web service and
 * turns its JSON reply into a GeoDirectionsResult. calculateRoute builds the query parameters and
 * URL, opens an HttpURLConnection and passes it to _processDirectionsResponse. That method checks
 * the HTTP status and decodes the JSON. When the status is "OK" and the first route has legs, it
 * hands that route to _getResultFromRoute, which sums leg durations and distances and decodes the
 * overview polyline into a flat coordinate array. Network and parsing failures are logged and
 * reported to the AppController, and the caller then receives null instead of an exception.
 */
package com.caldalio.umabase.geo.google;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.geo.directions.GeoDirectionsResult;
import com.caldalio.umabase.geo.google.beans.GoogleDirectionsLeg;
import com.caldalio.umabase.geo.google.beans.GoogleDirectionsOverviewPolyline;
import com.caldalio.umabase.geo.google.beans.GoogleDirectionsRoute;
import com.caldalio.umabase.geo.google.beans.GoogleDirectionsRouteResponse;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.net.NameValuePair;
import com.caldalio.umabase.util.net.URLEncodedUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class GoogleDirectionsGeoRouteEngine {
    /**
     * Accuracy argument passed to GeoUtils.decodeGooglePolyline when the overview polyline is
     * decoded.
     */
    private static final int OVERVIEW_POLYLINE_MAX_ACCURACY = 700;

    /**
     * The host comes from the "google.hosts" system property and is read once when the class
     * loads, so setting the property later does not affect this engine.
     */
    private static final String ROUTE_URL_BASE = System.getProperty("google.hosts", "https://maps.googleapis.com") + "/maps/api/directions/json";
    private final AppController controller;
    /**
     * API key sent as the "key" parameter; null means the request carries no key.
     */
    private volatile String token;

    public GoogleDirectionsGeoRouteEngine(AppController controller, String token) {
        this.controller = controller;
        this.token = token;
        // A blank or whitespace-only token is turned into null so that no empty key parameter is
        // sent.
        if (this.token != null && this.token.trim().length() == 0) {
            this.token = null;
        }
    }

    /**
     * Returns null whenever the request or its processing fails, or the reply holds no usable
     * route. Waypoints, departure time and toll avoidance are added only when given.
     */
    public GeoDirectionsResult calculateRoute(double fromLat, double fromLng, double toLat, double toLng, Calendar departureDateTime, ArrayList<BookingAddress> via, boolean avoidTolls) throws Exception {
        // create parameters
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(
                9);
        // Nine is the most this method can add: five fixed parameters plus the optional waypoints,
        // departure_time, avoid and key.
        params.add(new NameValuePair("mode", "driving"));
        params.add(new NameValuePair("units", "metric"));
        params.add(new NameValuePair("alternatives", "false"));
        params.add(new NameValuePair("origin", fromLat + "," + fromLng));
        params.add(new NameValuePair("destination", toLat + "," + toLng));
        if (via != null && via.size() > 0) {
            // Each waypoint gets the "via:" prefix, which the Directions service treats as a
            // pass-through point rather than a stopover.
            params.add(new NameValuePair("waypoints", _formatWaypoints(via, "via:")));
        }
        if (departureDateTime != null) {
            // Milliseconds divided by 1000 gives Unix seconds, truncated; for example
            // 1700000000123 ms becomes "1700000000".
            params.add(new NameValuePair("departure_time", Long.toString(departureDateTime.getTimeInMillis() / 1000)));
        }
        if (avoidTolls) {
            params.add(new NameValuePair("avoid", "tolls"));
        }

        // specify API key
        if (token != null) {
            params.add(new NameValuePair("key", token));
        }

        // encode
        final String url = URLEncodedUtils.encodeURL(ROUTE_URL_BASE, params, "UTF-8");
        // call
        HttpURLConnection connection = null;
        // Stays null if any exception is caught below, which is what the caller then receives.
        GeoDirectionsResult result = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            // parse response
            result = _processDirectionsResponse(connection, avoidTolls);
            // Called once processing returns, even when it yields null for a non-2xx status or an
            // unreadable body, because _processDirectionsResponse catches its own errors.
            controller.onNetworkOk();
        } catch (IOException e) {
            Debug.e("GoogleDirectionsGeoRouteEngine:calculateRoute: IO Error!!!", e);
            controller.trackErrorEvent("Google directions lookup failed", "Error processing request: " + e.getMessage());
            // Only I/O failures mark the network as down; other exceptions are tracked but leave
            // the network state alone.
            controller.onNetworkError();
        } catch (Exception e) {
            Debug.e("GoogleDirectionsGeoRouteEngine:calculateRoute: Error!!!", e);
            controller.trackErrorEvent("Google directions lookup failed", "Error processing request: " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on both the success and the failure paths so the connection is always
                // released.
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Joins the points with '|', each written as prefix+latitude,longitude. For example, (1.5,2.5)
     * and (3.0,4.0) with "via:" give "via:1.5,2.5|via:3.0,4.0". A null prefix is left out, and the
     * capacity is only a starting size.
     */
    private String _formatWaypoints(ArrayList<BookingAddress> mPlaces, String waypointPrefix) {
        int nPlaces;
        nPlaces = mPlaces.size();

        StringBuilder waypoints = new StringBuilder(nPlaces * 21);

        for (int iPlace = 0; iPlace < nPlaces; iPlace++) {
            if (iPlace != 0) {
                waypoints.append('|');
            }
            BookingAddress addr = mPlaces.get(iPlace);
            if (waypointPrefix != null) {
                waypoints.append(waypointPrefix);
            }
            waypoints.append(addr.getLatitude());
            waypoints.append(',');
            waypoints.append(addr.getLongitude());
        }
        return waypoints.toString();
    }

    private GeoDirectionsResult _processDirectionsResponse(HttpURLConnection connection, boolean avoidTolls) {
        int resultCode = 0;
        GeoDirectionsResult directionsResult = null;

        try {
            // If this throws, resultCode stays 0 and the request falls into the bad-response
            // branch, which reports code 0.
            resultCode = connection.getResponseCode();
        } catch (Exception e) {
            Debug.e("GoogleDirectionsGeoRouteEngine: Error reading Google response", e);
        }
        if (resultCode >= 200 && resultCode < 300) { // NO I18N
            GoogleDirectionsRouteResponse decodedFromStream = null;
            try {
                InputStream stream = new BufferedInputStream(connection.getInputStream());
                // Catching Throwable means any decoding failure just leaves decodedFromStream
                // null.
                decodedFromStream = JSONUtils.readGoogleDirectionsRouteResponseBean(stream);
            } catch (Throwable t) {
                Debug.e("GoogleDirectionsGeoRouteEngine: Error parsing JSON response: " + t.getMessage(), t);
            }
            if (decodedFromStream != null) {
                // A status other than "OK" yields null without a log entry. An OK reply whose
                // first route is missing or has no legs is logged as having no routes.
                if ("OK".equals(decodedFromStream.status)) { // NO I18N
                    // TODO: extend here for multiple routes
                    if (decodedFromStream.routes == null || decodedFromStream.routes.length == 0 || decodedFromStream.routes[0].legs == null || decodedFromStream.routes[0].legs.length == 0) {
                        Debug.w("GoogleDirectionsGeoRouteEngine._processDirectionsResponse: No routes in result" + decodedFromStream);
                    } else {
                        // usually only 1 route is returned, except for alternatives
                        int nRoutes = decodedFromStream.routes.length;
                        if (nRoutes > 0) {
                            // get the first one
                            // TODO: this needs to be changed for alternatives
                            directionsResult = _getResultFromRoute(decodedFromStream.routes[0], avoidTolls);
                        }
                    }
                }
            } else {
                Debug.w("GoogleDirectionsGeoRouteEngine._processDirectionsResponse: No result code" + decodedFromStream);
            }
        } else {
            Debug.e("GoogleDirectionsGeoRouteEngine: Bad response code: " + resultCode);
            controller.trackErrorEvent("Google directions lookup failed", "Bad response code: " + resultCode);
        }
        return directionsResult;
    }

    private GeoDirectionsResult _getResultFromRoute(GoogleDirectionsRoute route, boolean avoidTolls) {
        GeoDirectionsResult directionsResult = null;
        GoogleDirectionsLeg[] legs = route.legs;
        int totalLength = 0;
        int totalDurationSeconds = 0;
        for (GoogleDirectionsLeg item : legs) {
            // Traffic-aware duration is preferred when present, otherwise plain duration is used.
            // For example, legs of 600 s (traffic) and 900 s give 1500.
            totalDurationSeconds += (item.duration_in_traffic != null ? item.duration_in_traffic.getValueSeconds() : item.duration.getValueSeconds());
            // Distances are summed in meters as an int.
            totalLength += item.distance.getValueMeters();
        }
        // The result keeps both the encoded polyline string and its decoded coordinate array.
        directionsResult = new GeoDirectionsResult(totalDurationSeconds, totalLength, route.overview_polyline.points, _buildOverviewPolyline(route.overview_polyline), avoidTolls);
        return directionsResult;
    }

    private double[] _buildOverviewPolyline(GoogleDirectionsOverviewPolyline overview_polyline) {
        if (overview_polyline != null && overview_polyline.points != null) {
            // Null is returned when there is no polyline or decoding yields no values. Otherwise
            // the list is copied into a primitive array in the same order.
            ArrayList<Double> polyList = GeoUtils.decodeGooglePolyline(overview_polyline.points, OVERVIEW_POLYLINE_MAX_ACCURACY);
            if (polyList != null && polyList.size() > 0) {
                double[] polyPoints = new double[polyList.size()];
                for (int i = 0; i < polyList.size(); i++) {
                    polyPoints[i] = polyList.get(i);
                }
                return polyPoints;
            }
        }
        return null;
    }
}
