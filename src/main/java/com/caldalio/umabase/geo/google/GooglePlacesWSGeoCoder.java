/*
 * Resolves free-text place queries into geocoder result entries through the Places text-search web
 * service, and falls back to the inherited geocoder once that service has failed. lookup checks
 * the shared placesError flag. While the flag is clear, _placesLookup builds the request URL,
 * opens the connection and hands it to _processPlacesLookupResponse. That method checks the HTTP
 * status, parses the JSON and turns each usable place into a GeoCoderResultEntry. Any exception
 * raised inside the request sets placesError, so later lookups go to the superclass until init
 * runs again. init must be called first, because the request paths report to the controller it
 * stores.
 */
package com.caldalio.umabase.geo.google;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.geo.eta.IGeoETAEngine;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.geo.geocoding.IInverseGeoCoder;
import com.caldalio.umabase.geo.google.beans.GPlacesTextSearchResponseBean;
import com.caldalio.umabase.geo.google.beans.GPlacesTextSearchResult;
import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.NameValuePair;
import com.caldalio.umabase.util.net.URLEncodedUtils;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GooglePlacesWSGeoCoder extends GoogleGeoCoder implements IInverseGeoCoder, IGeoETAEngine {

    // -- parameters
    private final static String PARAM_QUERY = "query";
    /**
     * PARAM_KEY carries getPlacesWSAPIKey() and PARAM_LANG carries the JVM default locale's
     * language code, e.g. "it".
     */
    private final static String PARAM_KEY = "key";
    private final static String PARAM_LANG = "language";
    private final static String PARAM_LOCATION = "location";
    private final static String PARAM_RADIUS = "radius";
    
    // -- interesting types
    private final static String TYPE_TRAIN_STATION = "train_station";
    /**
     * Place type strings that _hasType matches exactly against a result's types array; each one
     * sets one boolean flag on the built entry.
     */
    private final static String TYPE_AIRPORT = "airport";
    private final static String TYPE_SUBWAY_STATION = "subway_station";
    private final static String TYPE_BUS_STATION = "bus_station";
    private final static String TYPE_POI = "point_of_interest";
    private final static String TYPE_ESTABLISHMENT = "establishment";
    
    // -- urls
    private final static String URL_TEXTSEARCH = System.getProperty("google.hosts", "https://maps.googleapis.com") + "/maps/api/place/textsearch/json";
    
    
    // -- data
    private volatile AppController controller;
    /**
     * Set when a request fails; while it is true, lookup bypasses the web service, and only init
     * clears it. It is volatile like controller, so a flag set on one thread is seen by lookups
     * running on others.
     */
    private volatile boolean placesError;
    
    
    // -------------------------- public methods --------------------------

    public void init(AppController controller) {
        // Stored before the superclass init so the request paths can report network state and
        // error events; a lookup before init throws a NullPointerException when it reaches the
        // controller.
        this.controller = controller;
        
        // Clearing the flag here is the only way to re-enable the web service after a failure.
        placesError = false;
        
        // -- let superclass do its job 
        super.init(controller);
    }
    
    /**
     * Only str, the two city corners and fromService reach the web-service path; the user position
     * and maxRangeM are passed on only when delegating to the superclass.
     */
    public GeoCoderResult lookup(String str, double userLatDegrees,
                                 double userLonDegrees, GeoPoint cityCoordsLeftTopGeoPoint, 
                                 GeoPoint cityCoordsRightBottomGeoPoint, boolean fromService, int maxRangeM) throws Exception {
        // -- call superclass-lookup if we know that google-places-ws failed on an earlier call
        if (placesError) {
            // The fallback passes false for fromService whatever the caller gave.
            return super.lookup(str, userLatDegrees, userLonDegrees, cityCoordsLeftTopGeoPoint, cityCoordsRightBottomGeoPoint, false, maxRangeM);
        }
        
        // The result is returned even when the request failed, in which case it may be empty or
        // partial and placesError is now set, so only the next call falls back.
        return _placesLookup(str, cityCoordsLeftTopGeoPoint, cityCoordsRightBottomGeoPoint, fromService);
    }

    /**
     * Adds nothing beyond the superclass close.
     */
    public void close() {
        super.close();
    }

    
    // -------------------------- private methods --------------------------
    
    private GeoCoderResult _placesLookup(String str, GeoPoint cityCoordsLeftTopGeoPoint, 
                                         GeoPoint cityCoordsRightBottomGeoPoint, boolean fromService) throws Exception {
        // Filled in by _processPlacesLookupResponse and returned whatever happens inside the try
        // block.
        GeoCoderResult result = new GeoCoderResult();
        
        // -- build url.        
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new NameValuePair(PARAM_QUERY, str));
        params.add(new NameValuePair(PARAM_KEY, getPlacesWSAPIKey()));
        params.add(new NameValuePair(PARAM_LANG, Locale.getDefault().getLanguage()));
        
        // Both corners are needed; if either is null, the search is sent without location and
        // radius.
        if (cityCoordsLeftTopGeoPoint != null && cityCoordsRightBottomGeoPoint != null) {
            // -- send location (center of the city bounds) + radius (a third of the bounds diagonal)
            double locLatDeg = 
                (cityCoordsLeftTopGeoPoint.getLatDegrees() + cityCoordsRightBottomGeoPoint.getLatDegrees()) / 2.0;
            // Example: corners (45.10, 7.60) and (45.00, 7.70) give a center of 45.05, 7.65.
            double locLonDeg =
                (cityCoordsLeftTopGeoPoint.getLonDegrees() + cityCoordsRightBottomGeoPoint.getLonDegrees()) / 2.0;
            
            // Integer division truncates: if getDistanceM returns 14000, the radius is 4666 m.
            int radiusM = 
                GeoUtils.getDistanceM(cityCoordsLeftTopGeoPoint.getLatDegrees(), cityCoordsLeftTopGeoPoint.getLonDegrees(),
                                    cityCoordsRightBottomGeoPoint.getLatDegrees(), cityCoordsRightBottomGeoPoint.getLonDegrees()) / 3;
            
            // Latitude comes first, joined by a comma in Double's default string form, so 45.0 is
            // sent as "45.0".
            params.add(new NameValuePair(PARAM_LOCATION, locLatDeg + "," + locLonDeg));
            params.add(new NameValuePair(PARAM_RADIUS, Integer.toString(radiusM)));
        }

        // A malformed URL throws here, outside the try, so it reaches the caller without setting
        // placesError or touching the controller.
        URL url = new URL(URL_TEXTSEARCH + "?" + URLEncodedUtils.format(params, "UTF-8"));
        
        HttpURLConnection conn = null;
        
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.connect();
            
            // -- response
             _processPlacesLookupResponse(conn, result);
             // Reached only when processing returned normally, which includes a JSON parse failure
             // that left the result empty.
             controller.onNetworkOk();
        }
        catch (IOException e) {
            // Covers connect failures and the read errors rethrown by the processing method, but
            // not a failed getResponseCode, which that method swallows and turns into a plain
            // Exception.
            controller.onNetworkError();
            
            // Any failure disables the web service for later lookups.
            placesError = true;
            Debug.e("GooglePlacesWSGeoCoder:lookup: IO Error!!!", e);
            
            controller.trackErrorEvent("Google places lookup failed", "Error processing response: " + e.getMessage());
        }
        catch (Exception e) {
            // -- mark places as failed, so further lookups go to the superclass
            placesError = true;
            Debug.e("GooglePlacesWSGeoCoder:lookup: Error!!!", e);
            
            controller.trackErrorEvent("Google places lookup failed", "Error processing response: " + e.getMessage());
        }
        finally {
            if (conn != null) {
                // Runs on every path; conn stays null only if openConnection itself threw.
                conn.disconnect();
            }
        }
        return result;
    }
    
    /**
     * Throws a plain Exception for a non-2xx code, or for a non-OK status with no results, and
     * rethrows read IOExceptions, so the caller sets placesError. JSON parse errors are only
     * logged and tracked, and leave result empty without an exception.
     */
    private void _processPlacesLookupResponse(HttpURLConnection conn, GeoCoderResult result) throws Exception {
        // -- bad http code?
        int responseCode = 0;
        
        try {
            responseCode = conn.getResponseCode();
        } 
        catch (Exception e) {
            // The exception is swallowed, leaving responseCode at 0, which the range check below
            // rejects.
            Debug.e("Error processing places lookup response", e);
        }
        
        // Accepts only 2xx: 200 passes, while 0, 304 or 404 throw, and the caller then tracks the
        // failure a second time.
        if (responseCode < 200 || responseCode >= 300) {
            Debug.e("GooglePlacesWSGeoCoder: Bad response code: " + responseCode);
            controller.trackErrorEvent("Google places lookup failed", "Bad response status:" + responseCode);
            throw new Exception("GooglePlacesWSGeoCoder-bad response code");
        }
        
        // -- ok parse json
        GPlacesTextSearchResponseBean response = null;
        try {
            response = JSONUtils.readGPlacesTextSearchResponseBean(new BufferedInputStream(conn.getInputStream()));
        }
        catch (Throwable t) {
            // A failed read is a network error; Jackson's parse errors are IOExceptions too.
            if (t instanceof IOException && !(t instanceof JsonProcessingException)) {
                throw (IOException) t;
            }
            // Everything else ends here with response still null, including parse errors and
            // Errors such as OutOfMemoryError, since Throwable is caught.
            Debug.e("GooglePlacesWSGeoCoder: Error parsing JSON response: " + t.getMessage(), t);
            controller.trackErrorEvent("Google places lookup failed", "Error parsing JSON response:" + t.getMessage());
        }
        
        if (response == null) {
            // Returns normally with an empty result, so placesError stays clear and the next
            // lookup tries the web service again.
            return;
        }
        
        if (response.results != null && response.results.length > 0) {
            for (GPlacesTextSearchResult gPlacesResult: response.results) {
                // -- some responses contain the literal string "null" as a value
                if ("null".equals(gPlacesResult.name)) {
                    gPlacesResult.name = null;
                }
                if ("null".equals(gPlacesResult.formatted_address)) {
                    gPlacesResult.formatted_address = null;
                }
                if ("null".equals(gPlacesResult.icon)) {
                    gPlacesResult.icon = null;
                }
                
                // -- suppose place, formatted_address and geometry are mandatory
                if (!ValidationUtils.isNoEmpty(gPlacesResult.name) ||
                        gPlacesResult.geometry == null ||
                        gPlacesResult.geometry.location == null ||
                        !ValidationUtils.isNoEmpty(gPlacesResult.formatted_address) ||
                        (gPlacesResult.geometry.location.lat == 0 && gPlacesResult.geometry.location.lng == 0)) {
                    // Example: a place at lat 0, lng 0 is skipped, while lat 0, lng 12.5 is kept.
                    // A name that was the string "null" is now null and is judged by isNoEmpty
                    // like a missing one.
                    continue;
                }
                
                GeoCoderResultEntry re = new GeoCoderResultEntry();
                re.setType(GeoCoderResultEntry.TYPE_GEOCODERENGINE);
                re.setTitle(gPlacesResult.name);
                re.setSubtitle(gPlacesResult.formatted_address);
                // Depends on name and address having passed the filter above, since
                // _buildDescForTaxi calls methods on both.
                re.setDescriptionForTaxi(_buildDescForTaxi(gPlacesResult));
                // Each flag is set on its own, so a place typed both airport and point_of_interest
                // gets both flags.
                re.setPOI(_hasType(gPlacesResult.types, TYPE_POI));
                re.setAirport(_hasType(gPlacesResult.types, TYPE_AIRPORT));
                re.setTrainStation(_hasType(gPlacesResult.types, TYPE_TRAIN_STATION));
                re.setSubwayStation(_hasType(gPlacesResult.types, TYPE_SUBWAY_STATION));
                re.setBusStation(_hasType(gPlacesResult.types, TYPE_BUS_STATION));
                re.setEstablishment(_hasType(gPlacesResult.types, TYPE_ESTABLISHMENT));
                
                re.setIconURL(gPlacesResult.icon);
                // Coordinates are read as degrees; the all-zero pair has already been excluded.
                re.setCoords(GeoPoint.buildFromDegrees(gPlacesResult.geometry.location.lat, gPlacesResult.geometry.location.lng));
                re.setFromGooglePlacesAPI(true);
                result.addEntry(re);
            }
        }
        else {
            // Reached when results is null or empty; the no-results event is tracked even when
            // status is OK.
            controller.trackErrorEvent("Google places lookup failed", "No results");
            
            // A null status returns normally with an empty result; any other non-OK value, e.g.
            // REQUEST_DENIED, throws and disables the web service.
            if (response.status != null && !response.status.equals("OK")) {
                throw new Exception("GooglePlacesWSGeoCoder-bad response internal status:" + response.status);
            }
        }
    }
    
    /**
     * Example: name "Central Station" with address "Central Station, Main St 1" returns the
     * address alone; name "City Museum" with "Via Roma 5" returns "City Museum - Via Roma 5". The
     * prefix test is case-sensitive.
     */
    private CharSequence _buildDescForTaxi(GPlacesTextSearchResult gPlacesResult) {
        if (gPlacesResult.formatted_address.startsWith(gPlacesResult.name)) {
            return gPlacesResult.formatted_address;
        }
        else {
            return gPlacesResult.name + " - " + gPlacesResult.formatted_address;
        }
    }
    
    /**
     * A linear scan that stops at the first exact, case-sensitive match, and null or empty types
     * yield false. Example: types {"airport", "establishment"} searched for "establishment" stops
     * on the second element and returns true.
     */
    private boolean _hasType(String[] types, String type) {
        if (types == null || types.length == 0) {
            return false;
        }
        else {
            boolean has = false;
            for (int i = 0; !has && i < types.length; i++) {
                has = type.equals(types[i]);
            }
            return has;
        }
    }

}
