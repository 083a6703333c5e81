/*
 * Holds a payment profile id together with a latitude and longitude pair.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

public class GeoEventBean
{
    public long idUserPaymentProfile;
    public double lat;
    public double lon;
}
