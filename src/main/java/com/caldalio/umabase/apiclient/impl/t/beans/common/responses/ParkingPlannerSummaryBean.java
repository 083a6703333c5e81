/*
 * Holds the texts of a parking summary as strings: fare, icon URL, title, subtitle, trip time,
 * description and price description. It also holds a MobilityServiceActionBean action, and
 * toString prints every field.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;

public class ParkingPlannerSummaryBean {

	public String fare;
	public String iconURL;
	public String title;
	public String subtitle;
	public String tripTime;
	public String description;
	public String priceDescription;
	public MobilityServiceActionBean action;

	@Override
	public String toString() {
		return "ParkingPlannerSummaryBean{" +
				"fare='" + fare + '\'' +
				", iconURL='" + iconURL + '\'' +
				", title='" + title + '\'' +
				", subtitle='" + subtitle + '\'' +
				", tripTime='" + tripTime + '\'' +
				", description='" + description + '\'' +
				", priceDescription='" + priceDescription + '\'' +
				", action=" + action +
				'}';
	}
	
}
