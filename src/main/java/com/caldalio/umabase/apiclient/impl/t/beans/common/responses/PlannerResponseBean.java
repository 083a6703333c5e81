/*
 * Wraps one PlannerOptionsBean, and toString nests its output under the name plannerOptions.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class PlannerResponseBean {

	public PlannerOptionsBean plannerOptions;

	@Override
	public String toString() {
		return "PlannerResponseBean{" +
				"plannerOptions=" + plannerOptions +
				'}';
	}
}
