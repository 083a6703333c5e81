/*
 * Holds one section of a transit plan, the element type of TransitPlanBean.sections, as public
 * fields with no checks. Its toString prints each field in declaration order and nests the output
 * of the TransitLocationBean, TransitRouteBean and TransitGeometryBean it points to.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitPlanSectionBean {
    /**
     * order is an int that reads 0 when never assigned. Nothing in this class sorts sections by
     * it, so a section's position in the array and its order value can differ.
     */
    public int order;
    public String type;
    public float distance;
    public float duration;
    public String displayDistance;
    public String displayDistanceUnits;
    public String displayDuration;
    public String displayDurationUnits;
    public String idLine;
    public String nextBusesInfo;
    public TransitLocationBean source;
    public TransitLocationBean destination;
    public TransitRouteBean route;
    public TransitGeometryBean itinerary;

    @Override
    public String toString( ) {
        // Object fields are joined by plain concatenation, so an unset source, destination, route
        // or itinerary prints as null.
        return "TransitPlanSectionBean{"
                + "order="
                + order
                + ", type='"
                + type
                + '\''
                + ", distance="
                + distance
                + ", duration="
                + duration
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
                + ", idLine='"
                + idLine
                + '\''
                + ", nextBusesInfo='"
                + nextBusesInfo
                + '\''
                + ", source="
                + source
                + ", destination="
                + destination
                + ", route="
                + route
                + ", itinerary="
                + itinerary
                + '}';
    }
}
