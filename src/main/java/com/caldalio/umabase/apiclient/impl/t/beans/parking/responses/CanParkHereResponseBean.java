/*
 * Wraps one availability bean, which stays null until assigned.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

public class CanParkHereResponseBean {
    public CanParkHereAvailabilityBean availability;
}
