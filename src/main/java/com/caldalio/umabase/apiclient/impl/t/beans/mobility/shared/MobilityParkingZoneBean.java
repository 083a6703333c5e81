/*
 * Public-field holder for one parking zone area: its id, whether parking is allowed there, encoded
 * area strings and style values kept as text, with toString rendering all of them.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared;

import java.util.Arrays;

public class MobilityParkingZoneBean {
    public long idGeoArea;
    public boolean canPark;
    /**
     * An array of encoded strings; toString expands it with Arrays.toString and prints "null" when
     * it is unset.
     */
    public String[] encodedGeoArea;
    public String stroke_DEFAULT;
    public String stroke_WIDTH_DEFAULT;
    public String stroke_OPACITY_DEFAULT;
    public String fill_DEFAULT;
    public String fill_OPACITY_DEFAULT;

    @Override
    public String toString() {
        return "MobilityParkingZoneBean{" +
            "idGeoArea=" + idGeoArea +
            ", canPark=" + canPark +
            ", encodedGeoArea=" + Arrays.toString(encodedGeoArea) +
            ", stroke_DEFAULT='" + stroke_DEFAULT + '\'' +
            ", stroke_WIDTH_DEFAULT='" + stroke_WIDTH_DEFAULT + '\'' +
            ", stroke_OPACITY_DEFAULT='" + stroke_OPACITY_DEFAULT + '\'' +
            ", fill_DEFAULT='" + fill_DEFAULT + '\'' +
            ", fill_OPACITY_DEFAULT='" + fill_OPACITY_DEFAULT + '\'' +
            '}';
    }
}
