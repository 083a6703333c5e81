/*
 * Describes one vehicle shown in the planner: its location, display texts, image and icon URLs,
 * provider data, and walking time and distance. toString prints every field, with description
 * moved to the end.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class PlannerVehicleBean {

	public String addressString;
	public String description;
	public String displayPrice;     	// Price text to be displayed
	/**
	 * Stored as a float, unlike the coordinates and distances in this class, which are doubles.
	 */
	public float fuelStatePercentage;
	public String idInternal;			// Vehicle id at the provider
	/**
	 * A primitive long, so an absent value reads as 0 rather than null.
	 */
	public long idTravelProgram;
	/**
	 * Coordinates are primitive doubles, so an unset position reads as 0.0.
	 */
	public double lat;
	public double lon;
	public String manufacturer;
	public String model;
	public String pinIconURL;           // Icon for the map pin representing the vehicle
	public String plannerIconURL;       // Icon shown on the planner
	public String provider;
	public String providerImageURL;
	public String sign;					// Plate or vehicle sign
	public String vehicleImageURL;
	/**
	 * walkingTime and walkingDistance are text, while walkingTimeInSeconds and distanceMeters
	 * below are numeric doubles.
	 */
	public String walkingTime;
	public String walkingDistance;
	public double walkingTimeInSeconds;
	public double distanceMeters;

	@Override
	public String toString() {
		return "PlannerVehicleBean{" +
				"addressString='" + addressString + '\'' +
				", displayPrice='" + displayPrice + '\'' +
				", fuelStatePercentage=" + fuelStatePercentage +
				", idInternal='" + idInternal + '\'' +
				", idTravelProgram=" + idTravelProgram +
				", lat=" + lat +
				", lon=" + lon +
				", manufacturer='" + manufacturer + '\'' +
				", model='" + model + '\'' +
				", pinIconURL='" + pinIconURL + '\'' +
				", plannerIconURL='" + plannerIconURL + '\'' +
				", provider='" + provider + '\'' +
				", providerImageURL='" + providerImageURL + '\'' +
				", sign='" + sign + '\'' +
				", vehicleImageURL='" + vehicleImageURL + '\'' +
				", walkingTime='" + walkingTime + '\'' +
				", walkingDistance='" + walkingDistance + '\'' +
				", walkingTimeInSeconds=" + walkingTimeInSeconds +
				", distanceMeters=" + distanceMeters +
				", description='" + description + '\'' +
				'}';
	}
}
