/*
 * Groups an array of car hailing planner sections with one BookingBean service, and toString
 * prints the sections through Arrays.toString and the service through its own toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared.BookingBean;

import java.util.Arrays;

public class PlannerCarHailingBean {

	public PlannerCarHailingSectionBean[] carHailingSections;
	public BookingBean service;// The current car hailing service


	@Override
	public String toString() {
		return "PlannerCarHailingBean{" +
				"carHailingSections=" + Arrays.toString(carHailingSections) +
				", service=" + service +
				'}';
	}
}
