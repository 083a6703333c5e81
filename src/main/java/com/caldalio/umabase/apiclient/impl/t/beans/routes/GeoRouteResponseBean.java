/*
 * Carries a route's points as one string rather than as a list.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes;

public class GeoRouteResponseBean {

    public String routePoints;
}
