/*
 * Carries an array of DriverRouteLocationBean points; that class has no toString, so each point
 * prints in Object's default form.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.requests;

import java.util.Arrays;

public class UploadRouteRequestBean {

    public DriverRouteLocationBean[] routePointList;

    @Override
    public String toString() {
        return "UploadRouteRequestBean{" +
                "routePointList=" + Arrays.toString(routePointList) +
                '}';
    }
}
