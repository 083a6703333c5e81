/*
 * Carries a map bounding box as north-east and south-west corners, the user's position, two long
 * ids and an autoselected flag.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class GetBusStopsRequestBean {

    public long idUserPaymentProfile;
    public long idTravelProgram;
    public double latNE;
    public double lonNE;
    public double latSW;
    public double lonSW;
    public double userLat;
    public double userLon;
    public boolean autoselected;

}
