/*
 * Gathers each kind of planner section: car hailing, vehicle sections, parking, mobility sections
 * and public transport. toString prints every field except vehicleSections, so that array never
 * shows in its output.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class PlannerOptionsBean {

	public PlannerCarHailingBean carHailing;
	public PlannerVehicleSectionBean[] vehicleSections;
	public PlannerParkingBean parkingSections;
	public PlannerMobilitySectionBean[] mobilitySections;
	public PlannerTransitSectionBean publicTransportSection;

	@Override
	public String toString() {
		return "PlannerOptionsBean{" +
				"carHailing=" + carHailing +
				", parkingSections=" + parkingSections +
				", mobilitySections=" + Arrays.toString(mobilitySections) +
				", publicTransportSection=" + publicTransportSection +
				'}';
	}
}
