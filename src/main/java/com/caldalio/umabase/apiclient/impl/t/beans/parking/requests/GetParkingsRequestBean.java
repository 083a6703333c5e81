/*
 * Holds parking search criteria and decides, through isEquivalent, whether two searches match on
 * type, arrival, departure and position.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.requests;

import com.caldalio.umabase.util.ComparationUtils;

public class GetParkingsRequestBean {

    public String type;
    public String arrival;
    public String departure;

    /**
     * Boxed Doubles, so they may be null; isEquivalent calls equals on this object's pair and
     * throws NullPointerException if either one is null.
     */
    public Double latitude;
    public Double longitude;

    public String ori;
    public long idTravelProgram;

    @Override
    public String toString() {
        return "GetParkingsRequestBean{"
                + "type='" + type + '\''
                + ", arrival='" + arrival + '\''
                + ", departure='" + departure + '\''
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", ori='" + ori + '\''
                + ", idTravelProgram=" + idTravelProgram
                + '}';
    }

    /**
     * Compares only type, arrival, departure, latitude and longitude, so two requests differing
     * only in ori or idTravelProgram count as equivalent; Double.equals treats 0.0 and -0.0 as
     * different and NaN as equal to NaN.
     */
    public boolean isEquivalent(GetParkingsRequestBean other) {

        boolean result = (other != null)
                && ComparationUtils.equalStrings(this.type, other.type)
                && ComparationUtils.equalStrings(this.arrival, other.arrival)
                && ComparationUtils.equalStrings(this.departure, other.departure)
                && this.latitude.equals(other.latitude)
                && this.longitude.equals(other.longitude);
        return result;
    }
}
