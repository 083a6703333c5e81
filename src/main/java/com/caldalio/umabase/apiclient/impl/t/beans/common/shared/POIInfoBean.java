/*
 * Point-of-interest details with pickup coordinates and an askFlightNumber flag. All its numeric
 * fields are primitives.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class POIInfoBean {
    public long idPoi;
    public String poiName;
    public String description;
    public double pickupLat;
    public double pickupLon;
    public boolean askFlightNumber;
}
