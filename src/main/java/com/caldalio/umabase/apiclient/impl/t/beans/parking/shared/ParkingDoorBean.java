/*
 * Describes one door of a parking as plain fields, used in ParkingBean.doors; toString prints id
 * and type as numbers and quotes the three strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class ParkingDoorBean {
    public long id;
    public int type;
    public String name;
    public String color;
    public String beaconSerial;

    @Override
    public String toString() {
        return "ParkingDoorBean{" +
                "id=" + id +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", beaconSerial='" + beaconSerial + '\'' +
                '}';
    }
}
