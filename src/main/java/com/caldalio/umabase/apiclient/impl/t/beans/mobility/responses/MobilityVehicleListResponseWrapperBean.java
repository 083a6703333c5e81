/*
 * Pairs response metadata with the vehicle-list payload; toString prints meta and then response,
 * each as null when absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ResponseMetaBean;

public class MobilityVehicleListResponseWrapperBean {

    public ResponseMetaBean meta;
    public MobilityVehicleListResponseBean response;


    @Override
    public String toString() {
        return "MobilityVehicleListResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
