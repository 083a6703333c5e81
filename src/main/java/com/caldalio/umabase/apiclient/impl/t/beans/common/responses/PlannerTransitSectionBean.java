/*
 * Holds a public transport section: a title, a PlannerNotificationBean and an array of
 * TransitPlanBean plans. toString prints only the plan array and leaves out title and
 * notification.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transit.responses.TransitPlanBean;

import java.util.Arrays;

public class PlannerTransitSectionBean {

	public String title;
	public PlannerNotificationBean notification;
	public TransitPlanBean[] travelPlanList;

	@Override
	public String toString() {
		return "PlannerTransitSectionBean{" +
				"travelPlanList=" + Arrays.toString(travelPlanList) +
				'}';
	}
}
