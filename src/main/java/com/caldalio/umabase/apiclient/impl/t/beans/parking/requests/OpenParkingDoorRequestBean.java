/*
 * Pairs a booking id with a door id, and toString prints both.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.requests;

public class OpenParkingDoorRequestBean {
    /**
     * Boxed, so it may be null, unlike the primitive idDoor, which defaults to 0.
     */
    public Long idBooking;
    public long idDoor;

    @Override
    public String toString() {
        return "OpenParkingDoorRequestBean{" +
                "idBooking=" + idBooking +
                ", idDoor=" + idDoor +
                '}';
    }
}
