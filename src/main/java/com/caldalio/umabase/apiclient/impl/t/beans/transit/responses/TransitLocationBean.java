/*
 * Combines a geometry, a type string and a properties bean into one location record; toString
 * nests both child beans' own output.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitLocationBean {

    public TransitGeometryBean geometry;
    public String type;
    public TransitLocationPropertiesBean properties;

    @Override
    public String toString() {
        return "TransitLocationBean{" +
                "geometry=" + geometry +
                ", type='" + type + '\'' +
                ", properties=" + properties +
                '}';
    }
}
