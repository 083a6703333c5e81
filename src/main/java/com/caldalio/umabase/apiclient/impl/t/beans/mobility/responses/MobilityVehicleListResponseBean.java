/*
 * Payload holding the vehicle array; toString shows null, [] or the full text of each vehicle.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import java.util.Arrays;

public class MobilityVehicleListResponseBean {

    public MobilityVehicleBean[] vehicles;

    @Override
    public String toString() {
        return "MobilityVehicleListResponseBean{" +
                "vehicles=" + Arrays.toString(vehicles) +
                '}';
    }
}
