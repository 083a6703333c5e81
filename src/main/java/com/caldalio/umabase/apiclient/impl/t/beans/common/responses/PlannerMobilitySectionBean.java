/*
 * Holds one mobility section: a title, a PlannerNotification model object (not the
 * PlannerNotificationBean the other section beans use) and a PlannerVehicleSummaryBean array.
 * toString prints all three.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.model.planner.PlannerNotification;

import java.util.Arrays;

public class PlannerMobilitySectionBean {

    public PlannerNotification notification;
	public String title;
	public PlannerVehicleSummaryBean[] vehicleSummaryList;





	@Override
	public String toString() {
		return "PlannerMobilitySectionBean{" +
				"title='" + title + '\'' +
				", notification=" + notification +
				", vehicleSummaryList=" + Arrays.toString(vehicleSummaryList) +
				'}';
	}
}
