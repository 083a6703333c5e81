/*
 * Mutable set of inputs for booking a vehicle: payment profile and travel program ids, optional
 * booking breaks, the vehicle id and the user's position. Every field starts at zero or null and
 * is filled through setters before the request is used.
 */
package com.caldalio.umabase.model.mobility;

import com.caldalio.umabase.model.user.BookingBreak;

public class MobilityBookingRequest {

    private long paymentProfileId;
    private long idTravelProgram;
    private BookingBreak[] bookingBreaks;
    private String vehicleId;
    /**
     * The user position is held as plain doubles, and zero is also the unset value, so here a
     * missing position cannot be told apart from 0,0.
     */
    private double userLat;
    private double userLon;

    public long getPaymentProfileId() {
        return paymentProfileId;
    }

    public void setPaymentProfileId(long paymentProfileId) {
        this.paymentProfileId = paymentProfileId;
    }

    public long getIdTravelProgram() {
        return idTravelProgram;
    }

    public void setIdTravelProgram(long idTravelProgram) {
        this.idTravelProgram = idTravelProgram;
    }

    public BookingBreak[] getBookingBreaks() {
        return bookingBreaks;
    }

    public void setBookingBreaks(BookingBreak[] bookingBreaks) {
        this.bookingBreaks = bookingBreaks;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public double getUserLat() {
        return userLat;
    }

    public void setUserLat(double userLat) {
        this.userLat = userLat;
    }

    public double getUserLon() {
        return userLon;
    }

    public void setUserLon(double userLon) {
        this.userLon = userLon;
    }
}
