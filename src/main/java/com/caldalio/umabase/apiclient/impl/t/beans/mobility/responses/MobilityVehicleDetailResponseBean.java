/*
 * Payload holding a single vehicle; toString prints it through MobilityVehicleBean's toString, or
 * null when it is missing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

public class MobilityVehicleDetailResponseBean {

    public MobilityVehicleBean vehicle;

    @Override
    public String toString() {
        return "MobilityVehicleDetailResponseBean{" +
                "vehicle=" + vehicle +
                '}';
    }
}
