/*
 * Adds the shapeMessage level between the response envelope and the route bean; a null route
 * prints as null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitLineTripRouteWrapperBean {

    public TransitLineTripRouteResponseBean shapeMessage;

    @Override
    public String toString() {
        return "TransitLineTripRouteWrapperBean{" +
                "shapeMessage=" + shapeMessage +
                '}';
    }
}
