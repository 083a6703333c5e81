/*
 * Adds a booking details response to the fields inherited from SimpleResponseBean.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;

public class ParkingBookingDetailsResponseWrapperBean extends SimpleResponseBean {
    public ParkingBookingDetailsResponseBean response;

    /**
     * Prints the inherited meta before the response; either one shows as "null" when unset.
     */
    @Override
    public String toString() {
        return "ParkingBookingDetailsResponseWrapperBean{meta=" +
                meta +
                ", response=" +
                response +
                '}';
    }
}
