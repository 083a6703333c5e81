/*
 * Holds a bus stop's coordinates, id, names, description, supplier type and id, and an
 * autoSelected flag. TransitBusStopDetailBean extends it and reuses these fields.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class TransitBusStopBean {

    /**
     * The primitive fields default to 0, 0.0 or false when never set, so an unset value reads the
     * same as a real zero.
     */
    public long supplierType;
    public double lat;
    public double lon;
    public String idStop;
    public String stopName;
    public String supplierName;
    public String stopDescription;
    public boolean autoSelected;
    public long idSupplier;

    @Override
    public String toString() {
        return "TransitBusStopBean{" +
                "supplierType=" + supplierType +
                ", lat=" + lat +
                ", lon=" + lon +
                ", idStop='" + idStop + '\'' +
                ", stopName='" + stopName + '\'' +
                ", supplierName='" + supplierName + '\'' +
                ", stopDescription='" + stopDescription + '\'' +
                ", autoSelected=" + autoSelected +
                ", idSupplier=" + idSupplier +
                '}';
    }
}
