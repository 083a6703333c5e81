/*
 * A parking feature held as text plus an icon URL string; ParkingBean.parkingFeatures holds an
 * array of these.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class ParkingFeatureBean {

    public String text;
    public String urlIcon;

    @Override
    public String toString() {
        return "ParkingFeatureBean{" +
                "text='" + text + '\'' +
                ", urlIcon='" + urlIcon + '\'' +
                '}';
    }
}
