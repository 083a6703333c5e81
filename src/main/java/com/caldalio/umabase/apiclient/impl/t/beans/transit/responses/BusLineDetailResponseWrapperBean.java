/*
 * Pairs a ResponseMetaBean with a TransitBusLineDetailBean payload; toString nests both objects'
 * own output and prints null for either when it is missing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusLineDetailBean;

public class BusLineDetailResponseWrapperBean {

    public ResponseMetaBean meta;
    public TransitBusLineDetailBean response;

    @Override
    public String toString() {
        return "BusLineDetailResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
