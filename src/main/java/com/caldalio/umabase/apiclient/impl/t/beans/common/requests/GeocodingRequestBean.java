/*
 * Carries a query text, a lat/lon position, two API key strings and two integer counters as public
 * fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class GeocodingRequestBean
{
    public String query;
    public double lat;
    public double lon;
    public int entryChannel;
    public int attempts;
    public String apiKeyGeocode;
    public String apiKeyPlaces;
}
