/*
 * Pairs response metadata with a BusStopsResponseBean; a null response prints as null, so meta can
 * still be logged when no stop list is present.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class BusStopsResponseWrapperBean {

    public ResponseMetaBean meta;
    public BusStopsResponseBean response;

    @Override
    public String toString() {
        return "BusStopsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
