/*
 * Pairs a ResponseMetaBean with a GetGroupedHistoricBookingsResponseBean payload, and toString
 * nests the payload's output, so every period and its booking lines appear.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class GetGroupedHistoricBookingsResponseWrapperBean {

    public ResponseMetaBean meta;
    public GetGroupedHistoricBookingsResponseBean response;

    @Override
    public String toString() {
        return "GetGroupedHistoricBookingsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
