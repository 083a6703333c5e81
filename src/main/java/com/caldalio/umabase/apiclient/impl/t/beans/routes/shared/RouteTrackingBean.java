/*
 * Full record of one tracked route: identifiers, origin and destination with coordinates, several
 * distance figures, status codes with display texts, timing, and nested arrays of breaks,
 * companions, ordered stops and actions. Primitive fields read 0 or false when unset, while
 * timeFinish is a Long so it can stay null. toString prints every field, expanding each array
 * element by element.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.routes.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;

import java.util.Arrays;

public class RouteTrackingBean {

    public long id;
    public String description;
    /**
     * deviceTripId is numeric while tripId is text; they are separate fields and nothing here
     * links them.
     */
    public long deviceTripId;
    public String tripId;
    public String platform;
    /**
     * Three distance figures are kept side by side; nothing in this class derives one from
     * another.
     */
    public long distanceEstimatedMeters;
    public long distanceTrackedMeters;
    public long distanceMeters;
    public int distanceType;
    public int status;
    public boolean editable;
    /**
     * A primitive long, so an unset start reads 0, unlike the nullable timeFinish below.
     */
    public long timeStart;
    public String originAddressString;
    public double originLat;
    public double originLon;
    public String destinationAddressString;
    public double destinationLat;
    public double destinationLon;
    public Long timeFinish;
    public long idTravelProgram;
    public long idUserPaymentProfile;
    public String statusText;
    public String statusTextShort;
    public int entryChannel;
    /**
     * Waypoints arrive as one string, apart from the structured points array.
     */
    public String routeWayPoints;
    public String timeZone;
    public BookingBreakBean[] bookingBreaks;
    /**
     * Each companion carries its own list of SharedRouteEventBean entries.
     */
    public SharedRouteCompanionUserBean[] companionUsers;
    /**
     * Each stop's order field gives its position; sorting with RouteAddressBean.compareTo puts
     * them ascending, since array position alone is not used.
     */
    public RouteAddressBean[] points;
    public MobilityServiceActionBean[] actions;

    @Override
    public String toString() {
        return "RouteTrackingBean{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", deviceTripId=" + deviceTripId +
                ", tripId='" + tripId + '\'' +
                ", platform='" + platform + '\'' +
                ", distanceEstimatedMeters=" + distanceEstimatedMeters +
                ", distanceTrackedMeters=" + distanceTrackedMeters +
                ", distanceMeters=" + distanceMeters +
                ", distanceType=" + distanceType +
                ", status=" + status +
                ", editable=" + editable +
                ", timeStart=" + timeStart +
                ", originAddressString='" + originAddressString + '\'' +
                ", originLat=" + originLat +
                ", originLon=" + originLon +
                ", destinationAddressString='" + destinationAddressString + '\'' +
                ", destinationLat=" + destinationLat +
                ", destinationLon=" + destinationLon +
                ", timeFinish=" + timeFinish +
                ", idTravelProgram=" + idTravelProgram +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", statusText='" + statusText + '\'' +
                ", statusTextShort='" + statusTextShort + '\'' +
                ", entryChannel=" + entryChannel +
                ", routeWayPoints='" + routeWayPoints + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                ", companionUsers=" + Arrays.toString(companionUsers) +
                ", points=" + Arrays.toString(points) +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }
}
