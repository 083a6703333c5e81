/*
 * Holds one geocoding result: type strings, a formatted address, address components kept as
 * untyped Objects, and a GGeometry; toString prints all four, expanding both arrays.
 */
package com.caldalio.umabase.geo.google.beans;

import java.util.Arrays;

public class GResult {
	
	// -- params
	public String[] types; 
	public String formatted_address;
	public Object[] address_components;
	public GGeometry geometry;
	
	// -------------------------- public methods --------------------------

	public String toString() {
		return "GResult [types=" + Arrays.toString(types)
				+ ", formatted_address=" + formatted_address
				+ ", address_components=" + Arrays.toString(address_components) + ", geometry=" + geometry + "]";
	}

}
