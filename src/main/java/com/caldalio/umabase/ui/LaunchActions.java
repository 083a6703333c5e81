/*
 * Command names for intents that trigger launch actions such as booking updates, route recording
 * and sharing, and taxi tracking.
 */
package com.caldalio.umabase.ui;

public class LaunchActions {

	public static final String INTENT_CMD_BOOKING_UPDATED="bookingupdated";
	public static final String INTENT_CMD_RECORDROUTE="recordRoute";
	public static final String INTENT_CMD_SHARINGROUTE="sharingRoute";
	public static final String INTENT_CMD_TAXITRACKING_AVAILABLE="taxiTrackingAvail";

}
