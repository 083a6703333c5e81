package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

/**
 * One booking row listed inside a GroupedHistoricBookingsPeriodBean.
 */
public class GroupedHistoricBookingLineBean {

	public String iconUrl;		// The image icon URL

	public String title;		// The booking details
	public String timeServiceStart;
	public String priceFormatted; // The booking total price, including the currency symbol
	public Long idBooking;      // The booking id of service.
    public String profileDescription;	// Payment method description


	/**
	 * Primitive timeStamp and family default to zero when absent, unlike the boxed idBooking and
	 * pendingPrice.
	 */
	public long timeStamp;
	public int family; // Product type family identifier
    public Boolean pendingPrice;


    @Override
	public String toString() {
		return "GroupedHistoricBookingLineBean{" +
				"iconUrl='" + iconUrl + '\'' +
				", title='" + title + '\'' +
				", timeServiceStart='" + timeServiceStart + '\'' +
				", priceFormatted='" + priceFormatted + '\'' +
				", profileDescription='" + profileDescription + '\'' +
				", timeStamp=" + timeStamp +
				", idBooking=" + idBooking +
				", pendingPrice=" + pendingPrice +
				", family=" + family +
				'}';
	}
}
