/*
 * Carries the user's position when a trip starts; both coordinates are boxed and may be left null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests;

public class StartTripRequestBean {

    public Double userLat;
    public Double userLon;

}
