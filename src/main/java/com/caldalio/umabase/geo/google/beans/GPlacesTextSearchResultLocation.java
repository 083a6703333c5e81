/*
 * Holds place coordinates in degrees, which toString gives as "lat, lng" without parentheses; the
 * geocoder skips a pair of exact zeros.
 */
package com.caldalio.umabase.geo.google.beans;

public class GPlacesTextSearchResultLocation {
    // -- params
	public double lat;
	public double lng;
	
	// -------------------------- public methods --------------------------
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(20);
		sb.append(lat).append(", ").append(lng);
		return sb.toString();
	}

}
