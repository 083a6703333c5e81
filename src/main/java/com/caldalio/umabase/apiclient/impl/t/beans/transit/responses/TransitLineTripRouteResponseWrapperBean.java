/*
 * Pairs response metadata with a TransitLineTripRouteWrapperBean, which adds one more level before
 * the route itself, so the route is found at response.shapeMessage.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class TransitLineTripRouteResponseWrapperBean {

    public ResponseMetaBean meta;
    public TransitLineTripRouteWrapperBean response;


    @Override
    public String toString() {
        return "TransitLineTripRouteResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
