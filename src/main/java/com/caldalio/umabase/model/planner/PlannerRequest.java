/*
 * Input for one planner search. The transfer booking, payment profile, travel program and a
 * caller-chosen request ID are fixed at construction. Passenger count, user location and request
 * type can be changed afterwards.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.booking.Booking;

public class PlannerRequest implements Cloneable {

    public static final String REQ_TYPE_FAST = "fast";
    public static final String REQ_TYPE_SLOW = "slow";

    private final Booking transferBooking;
    private final long paymentProfileId;
    /**
     * Boxed Long, so it may be null when no travel program is given.
     */
    private final Long travelProgramId;
    private final int plannerRequestId;     // an identifier used to discriminate between different requests
    private int numPassenger;
    private double userLocLat;     // the user location
    private double userLocLon;
    private String type;

    /**
     * numPassenger starts at 1. type stays null until setReqTypeFast or setReqTypeSlow is called,
     * and the user location stays 0,0 until setUserLocation is called.
     */
    public PlannerRequest(Booking booking, long pPId, Long idTravelProgram, int plannerRequestId) {
        transferBooking = booking;
        paymentProfileId = pPId;
        travelProgramId = idTravelProgram;
        this.plannerRequestId = plannerRequestId;
        numPassenger = 1;
    }

    public Booking getTransferBooking() {
        return transferBooking;
    }

    public double getUserLocLon() {
        return userLocLon;
    }

    public void setUserLocation(double userLocLat, double userLocLon) {
        this.userLocLat = userLocLat;
        this.userLocLon = userLocLon;
    }

    public long getPaymentProfileId() {
        return paymentProfileId;
    }

    public Long getIdTravelProgram() {
        return travelProgramId;
    }

    public double getUserLocLat() {
        return userLocLat;
    }

    public int getNumPassenger() {
        return numPassenger;
    }

    public void setNumPassenger(int numPassenger) {
        this.numPassenger = numPassenger;
    }

    public int getPlannerRequestId() {
        return plannerRequestId;
    }

    public void setReqTypeFast() {
        type = REQ_TYPE_FAST;
    }

    public void setReqTypeSlow() {
        type = REQ_TYPE_SLOW;
    }

    public String getType() {
        return type;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
