/*
 * Shared address with coordinates and an optional idPoi. Here idPoi is a Long, whereas
 * SuggestedAddressBean uses Integer, and toString labels addressField as address.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class AddressBean {
    public String addressField;
    public double lat;
    public double lon;
    public Long idPoi;

    @Override
    public String toString() {
        return "AddressBean [address=" + addressField + ", lat=" + lat + ", lon=" + lon + ", idPoi=" + idPoi + "]";
    }
}
