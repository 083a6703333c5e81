/*
 * Holds one position as a latitude and longitude pair of primitive doubles.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.requests;

public class CheckCanParkHereRequestBean {
    public double lat;
    public double lon;
}
