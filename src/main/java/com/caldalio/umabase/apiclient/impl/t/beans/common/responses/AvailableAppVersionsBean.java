package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

/**
 * Version numbers are plain ints, so an unset field reads as zero.
 */
public class AvailableAppVersionsBean {
	/** 
	 * Latest version available
	 */
	public int currentVersion;
	/**
	 * Min version
	 */
	public int minVersion;
}
