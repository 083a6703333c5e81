/*
 * Holds one transit plan as plain public fields, with no constructor or checks, so a new instance
 * starts with zeros and nulls until whoever creates it assigns them. It nests an array of
 * TransitPlanSectionBean and one TransitBusStopBean, and toString goes down into both to print the
 * whole plan as one string.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusStopBean;

import java.util.Arrays;

public class TransitPlanBean {
    public String description;
    public String provider;
    /**
     * distance and duration are float, so toString prints them through Float.toString: 1500 prints
     * as 1500.0, and values from ten million up print in exponent form, so 12500000 prints as
     * 1.25E7.
     */
    public float distance;
    public float duration;
    public String departureTime;
    public String arrivalTime;
    public long idTravelProgram;
    public String displayPrice;
    public String priceDescription;
    public String displayDistance;
    public String displayDistanceUnits;
    public String displayDuration;
    public String displayDurationUnits;
    public TransitPlanSectionBean[] sections;
    public TransitBusStopBean stop;

    @Override
    public String toString( ) {
        // Arrays.toString prints an unset sections array as null and calls each section's own
        // toString. An unset stop prints as null through string concatenation, so unassigned
        // fields show up as null rather than throwing.
        return "TransitPlanBean{"
                + "description='"
                + description
                + '\''
                + ", provider='"
                + provider
                + '\''
                + ", distance="
                + distance
                + ", duration="
                + duration
                + ", departureTime='"
                + departureTime
                + '\''
                + ", arrivalTime='"
                + arrivalTime
                + '\''
                + ", idTravelProgram="
                + idTravelProgram
                + ", displayPrice='"
                + displayPrice
                + '\''
                + ", priceDescription='"
                + priceDescription
                + '\''
                + ", displayDistance='"
                + displayDistance
                + '\''
                + ", displayDistanceUnits='"
                + displayDistanceUnits
                + '\''
                + ", displayDuration='"
                + displayDuration
                + '\''
                + ", displayDurationUnits='"
                + displayDurationUnits
                + '\''
                + ", sections="
                + Arrays.toString( sections )
                + ", stop="
                + stop
                + '}';
    }
}
