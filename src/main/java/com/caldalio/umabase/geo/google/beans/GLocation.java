/*
 * Holds a latitude and longitude pair in degrees, which toString prints in parentheses, e.g.
 * "(19.43, -99.13)".
 */
package com.caldalio.umabase.geo.google.beans;

public class GLocation {
	
	// -- params
	public double lat;
	public double lng;
	
	// -------------------------- public methods --------------------------
	
	public String toString() {
		StringBuilder sb = new StringBuilder(50);
		sb.append("(").append(lat).append(", ").append(lng).append(")");
		return sb.toString();
	}

}
