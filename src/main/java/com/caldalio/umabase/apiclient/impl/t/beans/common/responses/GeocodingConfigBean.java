/*
 * Holds one flag, placesActive, which is false when unset.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class GeocodingConfigBean {
	
	public boolean placesActive;

}
