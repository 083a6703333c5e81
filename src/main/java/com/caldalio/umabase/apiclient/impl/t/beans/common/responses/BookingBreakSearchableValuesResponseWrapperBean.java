/*
 * Pairs a ResponseMetaBean with a BookingBreakSearchableValuesResponseBean payload, and toString
 * nests the payload's own output, so the whole list appears in one string.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class BookingBreakSearchableValuesResponseWrapperBean {

    public ResponseMetaBean meta;
    public BookingBreakSearchableValuesResponseBean response;

    @Override
    public String toString() {
        return "BookingBreakSearchableValuesResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
