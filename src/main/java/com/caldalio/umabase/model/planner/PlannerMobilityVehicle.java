/*
 * Mutable bean for one vehicle shown in the mobility part of the planner: location, provider,
 * images, display strings and walking time. Each field has a plain getter and setter, with no
 * validation or derived values.
 */
package com.caldalio.umabase.model.planner;

public class PlannerMobilityVehicle {

    private String address;
    /**
     * Defaults to 0 until set; the setter accepts any float with no range check.
     */
    private float fuelStatePercentage;

    /**
     * String identifier, not checked for null or uniqueness here.
     */
    private String id;

    /**
     * A primitive long, so an unset value reads as 0 rather than null, unlike PlannerRequest's
     * boxed travel program ID.
     */
    private long travelProgramId;
    /**
     * lat and lon default to 0.0 when never set, which cannot be told apart from a real coordinate
     * at 0,0.
     */
    private double lat;
    private double lon;

    private String providerName;
    private String providerImageURL;
    private String sign;

    private String vehicleImageURL;

    /**
     * The display strings are stored exactly as given; no formatting or parsing happens in this
     * class.
     */
    private String displayPrice;

    private String displayWalkingDistance;
    private String displayWalkingTime;
    /**
     * Numeric counterpart of displayWalkingTime that callers can compare without parsing text.
     * Setting one does not update the other, so the two can disagree.
     */
    private double walkingTimeSeconds;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setFuelStatePercentage(float fuelStatePercentage) {
        this.fuelStatePercentage = fuelStatePercentage;
    }

    public float getFuelStatePercentage() {
        return fuelStatePercentage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTravelProgramId(long travelProgramId) {
        this.travelProgramId = travelProgramId;
    }

    public long getTravelProgramId() {
        return travelProgramId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLon() {
        return lon;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderImageURL(String providerImageURL) {
        this.providerImageURL = providerImageURL;
    }

    public String getProviderImageURL() {
        return providerImageURL;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setVehicleImageURL(String vehicleImageURL) {
        this.vehicleImageURL = vehicleImageURL;
    }

    public String getVehicleImageURL() {
        return vehicleImageURL;
    }

    public void setDisplayWalkingDistance(String displayWalkingDistance) {
        this.displayWalkingDistance = displayWalkingDistance;
    }

    public String getDisplayWalkingDistance() {
        return displayWalkingDistance;
    }

    public void setDisplayWalkingTime(String displayWalkingTime) {
        this.displayWalkingTime = displayWalkingTime;
    }

    public String getDisplayWalkingTime() {
        return displayWalkingTime;
    }

    public void setWalkingTimeSeconds(double walkingTimeSeconds) {
        this.walkingTimeSeconds = walkingTimeSeconds;
    }

    public double getWalkingTimeSeconds() {
        return walkingTimeSeconds;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    /**
     * Prints every field, including both image URLs and all display strings.
     */
    @Override
    public String toString() {
        return "PlannerMobilityVehicle{" +
                "address='" + address + '\'' +
                ", fuelStatePercentage=" + fuelStatePercentage +
                ", id='" + id + '\'' +
                ", travelProgramId=" + travelProgramId +
                ", lat=" + lat +
                ", lon=" + lon +
                ", providerName='" + providerName + '\'' +
                ", providerImageURL='" + providerImageURL + '\'' +
                ", sign='" + sign + '\'' +
                ", vehicleImageURL='" + vehicleImageURL + '\'' +
                ", displayPrice='" + displayPrice + '\'' +
                ", displayWalkingDistance='" + displayWalkingDistance + '\'' +
                ", displayWalkingTime='" + displayWalkingTime + '\'' +
                ", walkingTimeSeconds=" + walkingTimeSeconds +
                '}';
    }
}
