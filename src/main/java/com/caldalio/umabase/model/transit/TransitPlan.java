/*
 * Describes one planned transit journey. It holds numeric totals, preformatted display strings for
 * price, distance and duration, the origin stop and an ordered array of legs. The class only
 * stores what its setters are given, and no field is derived from another. Keeping displayDistance
 * consistent with distanceKms, for example, is up to the code that fills the object. toString
 * prints the nested origin stop and each leg through their own toString methods.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitPlan {

    private String description;
    private String title;
    /**
     * Numeric totals in kilometres and minutes. They are not computed from the legs in steps, so
     * they can differ from the sum of the legs if the caller sets them that way.
     */
    private float distanceKms;
    private float durationMins;
    /**
     * Departure and arrival times are kept as plain strings and are never parsed or compared here.
     */
    private String departureTime;
    private String arrivalTime;
    /**
     * Defaults to 0 until setIdTravelProgram is called.
     */
    private long idTravelProgram;
    private String displayPrice;
    private String priceDescription;
    /**
     * Distance and duration each come as a value string plus a separate units string. None of
     * these four is filled from distanceKms or durationMins by this class.
     */
    private String displayDistance;
    private String displayDistanceUnits;
    private String displayDuration;
    private String displayDurationUnits;
    /**
     * The stop the plan starts from. It may stay null if it is never set.
     */
    private TransitBusStop originStop;
    /**
     * The legs in the order they were set. The array reference is stored and returned as is, so a
     * change made through getSteps is visible in this plan.
     */
    private TransitPlanLeg[] steps;


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public long getIdTravelProgram() {
        return idTravelProgram;
    }

    public void setIdTravelProgram(long idTravelProgram) {
        this.idTravelProgram = idTravelProgram;
    }


    /**
     * Returns null if setSteps was never called.
     */
    public TransitPlanLeg[] getSteps() {
        return steps;
    }

    public void setSteps(TransitPlanLeg[] steps) {
        this.steps = steps;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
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

    public void setOriginStop(TransitBusStop originStop) {
        this.originStop = originStop;
    }

    public TransitBusStop getOriginStop() {
        return originStop;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each leg's toString inside brackets, and prints null for a null
        // steps array.
        return "TransitPlan{" +
                "description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", distanceKms=" + distanceKms +
                ", durationMins=" + durationMins +
                ", departureTime='" + departureTime + '\'' +
                ", arrivalTime='" + arrivalTime + '\'' +
                ", idTravelProgram=" + idTravelProgram +
                ", displayPrice='" + displayPrice + '\'' +
                ", priceDescription='" + priceDescription + '\'' +
                ", displayDistance='" + displayDistance + '\'' +
                ", displayDistanceUnits='" + displayDistanceUnits + '\'' +
                ", displayDuration='" + displayDuration + '\'' +
                ", displayDurationUnits='" + displayDurationUnits + '\'' +
                ", originStop=" + originStop +
                ", steps=" + Arrays.toString(steps) +
                '}';
    }
}
