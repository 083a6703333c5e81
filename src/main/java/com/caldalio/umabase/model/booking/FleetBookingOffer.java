/*
 * Holds one fleet's offer for a booking: an id, a name, and the service start time, total price
 * and pickup description. The start time and the price are kept as plain strings, so no parsing or
 * arithmetic happens here. The id field is read and written through getFleetId and setFleetId,
 * while toString labels it "id".
 */
package com.caldalio.umabase.model.booking;

public class FleetBookingOffer {
	private long id;
	private String name;
	private String timeServiceStart;
	private String priceCustomerTotal;
	private String pickupDescription;

	public FleetBookingOffer() {
	}

	public long getFleetId() {
		return id;
	}

	public void setFleetId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeServiceStart() {
		return timeServiceStart;
	}

	public void setTimeServiceStart(String timeServiceStart) {
		this.timeServiceStart = timeServiceStart;
	}

	public String getPriceCustomerTotal() {
		return priceCustomerTotal;
	}

	public void setPriceCustomerTotal(String priceCustomerTotal) {
		this.priceCustomerTotal = priceCustomerTotal;
	}

	public String getPickupDescription() {
		return pickupDescription;
	}

	public void setPickupDescription(String pickupDescription) {
		this.pickupDescription = pickupDescription;
	}

	@Override
	public String toString() {
		return "FleetBookingOffer [id=" + id + ", name=" + name
				+ ", timeServiceStart=" + timeServiceStart
				+ ", priceCustomerTotal=" + priceCustomerTotal
				+ ", pickupDescription=" + pickupDescription + "]";
	}


}
