/*
 * Request data for creating a mobility booking: the chosen booking breaks, the entry channel,
 * travel program, payment profile and vehicle id, plus the user's position.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.mobility.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

import java.util.Arrays;

public class CreateMobilityBookingRequestBean{


    /**
     * May be null or empty; toString shows null or [] in those cases and otherwise prints each
     * BookingBreakBean through its own toString.
     */
    public BookingBreakBean[] bookingBreaks;
    public int entryChannel;
    public long idTravelProgram;
    public long idUserPaymentProfile;
    /**
     * idVehicle is a String while the other ids are long, and userLat and userLon default to 0.0
     * when unset.
     */
    public String idVehicle;
    public double userLat;
    public double userLon;


    @Override
    public String toString() {
        return "CreateMobilityBookingRequestBean{" +
                "bookingBreaks=" + Arrays.toString(bookingBreaks) +
                ", entryChannel=" + entryChannel +
                ", idTravelProgram=" + idTravelProgram +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", idVehicle='" + idVehicle + '\'' +
                ", userLat=" + userLat +
                ", userLon=" + userLon +
                '}';
    }
}
