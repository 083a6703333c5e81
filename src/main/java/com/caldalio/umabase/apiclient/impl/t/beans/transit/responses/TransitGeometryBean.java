/*
 * Holds a geometry type and its shape as an encoded polyline string; both are quoted in toString,
 * so null shows as 'null'.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitGeometryBean {

    public String type;
    public String encodedPolyline;

    @Override
    public String toString() {
        return "TransitGeometryBean{" +
                "type='" + type + '\'' +
                ", encodedPolyline='" + encodedPolyline + '\'' +
                '}';
    }
}
