/*
 * Request data for a vehicle list: a payment profile, an optional travel program that may be null,
 * and three latitude/longitude pairs that default to 0.0 when unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests;

public class GetMobiliteyVehicleListRequestBean {

    public long idUserPaymentProfile;
    public Long idTravelProgram;


    public double lat;
    public double lon;
    public double lat1;
    public double lon1;
    public double lat2;
    public double lon2;

}
