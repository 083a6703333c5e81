/*
 * Pairs response metadata with a BusStopTrackingResponseBean; like its payload, toString leaves
 * out the class name and prints only the braced fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class BusStopTrackingResponseWrapperBean {
    public ResponseMetaBean meta;
    public BusStopTrackingResponseBean response;

    @Override
    public String toString() {
        return "{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
