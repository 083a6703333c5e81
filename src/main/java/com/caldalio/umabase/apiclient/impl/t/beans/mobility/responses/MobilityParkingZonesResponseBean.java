/*
 * Holds parking zones as an array of encoded strings; toString lists them unquoted and
 * comma-separated inside brackets.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import java.util.Arrays;

public class MobilityParkingZonesResponseBean {

    public String[] encodedGeoAreas;

    @Override
    public String toString() {
        return "MobilityParkingZonesResponseBean{" +
                "encodedGeoAreas=" + Arrays.toString(encodedGeoAreas) +
                '}';
    }
}
