/*
 * Adds a parking booking list to the fields inherited from SimpleResponseBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class ParkingBookingListResponseWrapperBean extends SimpleResponseBean {
    public ParkingBookingListBean response;

    /**
     * Prints the inherited meta and then the list, whose own toString expands the bookings array.
     */
    @Override
    public String toString() {
        return "ParkingBookingListResponseWrapperBean{" +
                "meta=" +
                meta +
                ", response=" +
                response +
                '}';
    }
}
