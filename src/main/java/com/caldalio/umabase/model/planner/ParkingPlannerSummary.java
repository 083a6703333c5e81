/*
 * Holds the parking choice shown in a planner result as plain fields set one by one: display
 * texts, fare and price description, an icon URL, a trip time and the action that books it. No
 * field is checked or derived, so each stays null until its setter is called.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.shared.MobilityServiceAction;

/**
 * The parking option of a planner result: texts, fare and the action that books it.
 */
public class ParkingPlannerSummary {

    /**
     * The action to run for this option; like every field here it is null until setAction is
     * called.
     */
    private MobilityServiceAction action;
    private String title;
    private String subtitle;
    private String description;
    /**
     * Fare and price description are kept as strings ready to show, so no amount is parsed, summed
     * or formatted here.
     */
    private String fare;
    private String priceDescription;
    private String iconURL;
    private String tripTime;

    public MobilityServiceAction getAction() {
        return action;
    }

    public void setAction(MobilityServiceAction action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setTripTime(String tripTime) {
        this.tripTime = tripTime;
    }
}
