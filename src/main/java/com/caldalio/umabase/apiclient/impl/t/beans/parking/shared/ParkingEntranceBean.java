/*
 * One entrance of a parking, made of an address and its coordinates; toString lists the address
 * before latitude and longitude, which differs from the field order.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class ParkingEntranceBean {

    public double latitude;
    public double longitude;
    public String address;

    @Override
    public String toString() {
        return "ParkingEntranceBean{" +
                "address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
