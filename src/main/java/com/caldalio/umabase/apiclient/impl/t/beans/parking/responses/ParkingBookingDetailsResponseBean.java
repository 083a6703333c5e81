/*
 * Wraps a single parking booking, which stays null until assigned.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.parking.shared.ParkingBookingBean;

public class ParkingBookingDetailsResponseBean {
    public ParkingBookingBean booking;
}
