/*
 * Models one leg of a transit plan. A leg has its position, a type string, a line id, numeric and
 * display distance and duration, departure and destination locations, the route of stops it passes
 * and its itinerary geometry. The helper methods read through these nested objects. getStartName
 * and getDestinationName walk from location to properties to name, returning null at the first
 * missing link. countStops counts route steps. The isType methods compare type against three fixed
 * strings.
 */
package com.caldalio.umabase.model.transit;

public class TransitPlanLeg {
    /**
     * Matched with equals, so case matters: "bus" or "Walk " would not count as Bus or Walk. The
     * transfer value is lowercase, unlike the other two.
     */
    private final static String TYPE_BUS = "Bus";
    private final static String TYPE_WALK = "Walk";
    private final static String TYPE_TRANSFER = "transfer";

    /**
     * Position of this leg as set by the caller. Nothing here sorts legs by it or checks that
     * positions are unique.
     */
    private int order;
    private String type;
    private String idLine;
    private float distanceKms;
    private float durationMins;
    /**
     * These four display fields are public and also have accessors, so they can be changed either
     * directly or through the setters.
     */
    public String displayDistance;
    public String displayDistanceUnits;
    public String displayDuration;
    public String displayDurationUnits;
    /**
     * Start and end locations of the leg. Either may be null, and the name helpers below handle
     * that case.
     */
    private TransitLocation departure;
    private TransitLocation destination;
    /**
     * The route lists the locations the leg passes through. countStops reads its steps array.
     */
    private TransitRoute route;
    private TransitGeometry itinerary;
    private String nextBusesInfo;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdLine() {
        return idLine;
    }

    public void setIdLine(String idLine) {
        this.idLine = idLine;
    }

    public float getDistanceKms() {
        return distanceKms;
    }

    public void setDistanceKms(float distanceKms) {
        this.distanceKms = distanceKms;
    }

    public float getDurationMins() {
        return durationMins;
    }

    public void setDurationMins(float durationMins) {
        this.durationMins = durationMins;
    }

    public TransitLocation getDeparture() {
        return departure;
    }

    public void setDeparture(TransitLocation departure) {
        this.departure = departure;
    }

    public TransitLocation getDestination() {
        return destination;
    }

    public void setDestination(TransitLocation destination) {
        this.destination = destination;
    }

    public TransitRoute getRoute() {
        return route;
    }

    public void setRoute(TransitRoute route) {
        this.route = route;
    }

    public TransitGeometry getItinerary() {
        return itinerary;
    }

    public void setItinerary(TransitGeometry itinerary) {
        this.itinerary = itinerary;
    }

    public String getDisplayDistance() {
        return displayDistance;
    }

    public void setDisplayDistance(String displayDistance) {
        this.displayDistance = displayDistance;
    }

    public String getDisplayDistanceUnits() {
        return displayDistanceUnits;
    }

    public void setDisplayDistanceUnits(String displayDistanceUnits) {
        this.displayDistanceUnits = displayDistanceUnits;
    }

    public String getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(String displayDuration) {
        this.displayDuration = displayDuration;
    }

    public String getDisplayDurationUnits() {
        return displayDurationUnits;
    }

    public void setDisplayDurationUnits(String displayDurationUnits) {
        this.displayDurationUnits = displayDurationUnits;
    }
    public void setNextBusesInfo(String nextBusesInfo) {
        this.nextBusesInfo = nextBusesInfo;
    }
    public String getNextBusesInfo() {
        return nextBusesInfo;
    }

    @Override
    public String toString() {
        return "TransitPlanLeg{" +
                "order=" + order +
                ", type='" + type + '\'' +
                ", idLine='" + idLine + '\'' +
                ", distanceKms=" + distanceKms +
                ", durationMins=" + durationMins +
                ", displayDistance='" + displayDistance + '\'' +
                ", displayDistanceUnits='" + displayDistanceUnits + '\'' +
                ", displayDuration='" + displayDuration + '\'' +
                ", displayDurationUnits='" + displayDurationUnits + '\'' +
                ", departure=" + departure +
                ", destination=" + destination +
                ", route=" + route +
                ", itinerary=" + itinerary +
                '}';
    }

    /**
     * Calling equals on the constant means a null type gives false rather than throwing. The same
     * holds for isTypeBus and isTypeTransfer.
     */
    public boolean isTypeWalk() {
        return TYPE_WALK.equals(type);
    }

    public boolean isTypeBus() {
        return TYPE_BUS.equals(type);
    }

    public boolean isTypeTransfer() {
        return TYPE_TRANSFER.equals(type);
    }

    /**
     * Returns null when there is no departure, when it has no properties, or when the name itself
     * is null. The caller cannot tell these three cases apart.
     */
    public String getStartName() {
        String result = null;
        TransitLocation departureLocation = getDeparture();
        if (departureLocation != null) {
            TransitLocationProperties properties = departureLocation.getProperties();
            if (properties != null) {
                result = properties.getName();
            }
        }
        return result;
    }

    /**
     * Follows the same null-tolerant path as getStartName, but starts from the destination
     * location.
     */
    public String getDestinationName() {
        String result = null;
        TransitLocation destinationLocation = getDestination();
        if (destinationLocation != null) {
            TransitLocationProperties properties = destinationLocation.getProperties();
            if (properties != null) {
                result = properties.getName();
            }
        }
        return result;
    }

    /**
     * Counts every route step after the first. For example, steps of length 4 give 3. A null
     * route, a null steps array, or a steps array of length 0 or 1 all give 0.
     */
    public int countStops() {
        int total = 0;
        TransitRoute route = getRoute();
        if (route != null) {
            TransitLocation steps[] = route.getSteps();
            if (steps != null && steps.length > 1) {
                total = steps.length - 1;//The first step is not counted
            }
        }
        return total;
    }
}
