/*
 * Groups origin and destination AddressBean values with position, passenger count and timing
 * fields; idTravelProgram is a boxed Long and may be null, while idProfile and the other numbers
 * default to zero.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.AddressBean;

public class PlannerRequestBean
{
    public long idProfile;
    public Long idTravelProgram;
    public int numPassenger;
    public String speed;
    public double positionLat;
    public double positionLon;
    public AddressBean origin;
    public AddressBean destination;
    public String timeStart;
    public int entryChannel;
    public boolean asap;
}
