/*
 * Result of a booking state change: a display title, subtitle and image URL plus the booking
 * itself. toString quotes the three strings and prints the booking through its own toString, or
 * null when it is missing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.mobility.shared.MobilityBookingBean;

public class MobilityBookingUpdateStateResponseBean {

    public String title;
    public String subtitle;
    public String imageURL;
    public MobilityBookingBean mobilityBooking;

    @Override
    public String toString() {
        return "MobilityBookingUpdateStateResponseBean{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", mobilityBooking=" + mobilityBooking +
                '}';
    }
}
