/*
 * Pairs response metadata with the encoded parking-zone payload; toString prints meta and then
 * response, each as null when absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class MobilityParkingZonesResponseWrapper {

    public ResponseMetaBean meta;
    public MobilityParkingZonesResponseBean response;

    @Override
    public String toString() {
        return "MobilityParkingZonesResponseWrapper{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
