/*
 * Holds an array of action beans together with a flag for on-street availability.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;

public class CanParkHereAvailabilityBean {
    public MobilityServiceActionBean[] actions;
    public boolean onstreetAvailable;
}
