/*
 * Pairs response metadata with the single-vehicle payload; toString prints meta and then response,
 * each as null when absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class MobilityVehicleDetailResponseWrapperBean {

    public ResponseMetaBean meta;
    public MobilityVehicleDetailResponseBean response;

    @Override
    public String toString() {
        return "MobilityVehicleDetailResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
