/*
 * Pairs response metadata with the MobilityParkingZoneBean-based zone payload; toString prints
 * meta and then response, each as null when absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class MobilityParkingZonesV2ResponseWrapper {

    public ResponseMetaBean meta;
    public MobilityParkingZonesV2ResponseBean response;

    @Override
    public String toString() {
        return "MobilityParkingZonesV2ResponseWrapper{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
