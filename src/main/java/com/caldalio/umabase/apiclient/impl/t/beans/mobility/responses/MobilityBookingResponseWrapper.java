/*
 * Pairs metadata with a MobilityBookingUpdateStateResponseBean payload, the same payload type that
 * MobilityBookingUpdateStateResponseWrapper carries; toString prints meta and then response.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class MobilityBookingResponseWrapper {

    public ResponseMetaBean meta;
    public MobilityBookingUpdateStateResponseBean response;

    @Override
    public String toString() {
        return "MobilityBookingResponseWrapper{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
