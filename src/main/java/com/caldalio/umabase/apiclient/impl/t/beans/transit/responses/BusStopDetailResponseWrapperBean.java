/*
 * Pairs response metadata with a BusStopDetailResponseBean; toString nests the payload's output,
 * so the whole stop detail and its breaks appear on one line.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class BusStopDetailResponseWrapperBean {
    public ResponseMetaBean meta;
    public BusStopDetailResponseBean response;

    @Override
    public String toString() {
        return "BusStopDetailResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
