/*
 * Pairs metadata with a booking state-change payload. The fields are declared response first, yet
 * toString prints meta first and then response, each as null when absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class MobilityBookingUpdateStateResponseWrapper {

    public MobilityBookingUpdateStateResponseBean response;
    public ResponseMetaBean meta;

    @Override
    public String toString() {
        return "MobilityBookingUpdateStateResponseWrapper{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
