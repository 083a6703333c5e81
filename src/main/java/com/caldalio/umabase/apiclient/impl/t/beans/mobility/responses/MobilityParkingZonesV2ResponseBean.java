/*
 * Holds parking zones as an array of MobilityParkingZoneBean objects rather than encoded strings;
 * toString formats each element through that class's own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared.MobilityParkingZoneBean;

import java.util.Arrays;

public class MobilityParkingZonesV2ResponseBean {

    public MobilityParkingZoneBean[] geoAreaList;

    @Override
    public String toString() {
        return "MobilityParkingZonesResponseBean{" +
                "geoAreaList=" + Arrays.toString(geoAreaList) +
                '}';
    }
}
