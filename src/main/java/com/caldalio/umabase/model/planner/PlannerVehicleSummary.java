/*
 * One shared-vehicle row of a planner result, tied to a travel program by its id. The constructor
 * hands TYPE_MOBILITY_SUMMARY to the base item, so every instance carries that row type from
 * creation on. The remaining fields are display strings set one by one.
 */
package com.caldalio.umabase.model.planner;

/**
 * A shared-vehicle option of a planner result, for one travel program (a planner row).
 */
public class PlannerVehicleSummary extends AbstractPlannerItem {

    public PlannerVehicleSummary() {
        super(TYPE_MOBILITY_SUMMARY);
    }

    /**
     * Id of the travel program this option belongs to; a long that reads 0 until set.
     */
    private long idTravelProgram;
    private String title;
    private String subtitle;
    private String description;
    /**
     * Fare and price description stay as display text with no parsing or currency handling.
     */
    private String fare;
    private String priceDescription;
    private String iconURL;

    public long getIdTravelProgram() {
        return idTravelProgram;
    }

    public void setIdTravelProgram(long idTravelProgram) {
        this.idTravelProgram = idTravelProgram;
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
}
