/*
 * Pairs response metadata with the active-bookings payload. toString joins both by concatenation,
 * so either may be null and then appears as the text null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class ActiveMobilityBookingsResponseWrapper {
    public ResponseMetaBean meta;
    public ActiveMobilityBookingsResponseBean response;


    @Override
    public String toString() {
        return "ActiveMobilityBookingsResponseWrapper{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
