package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

/**
 * Notification bubble shown at the top of a planner section.
 */
public class PlannerNotificationBean {

	public String message;
	/**
	 * Color is kept as text; this class never parses or validates it.
	 */
	public String color;

	@Override
	public String toString() {
		return "{" +
				"message='" + message + '\'' +
				", color='" + color + '\'' +
				'}';
	}
}
