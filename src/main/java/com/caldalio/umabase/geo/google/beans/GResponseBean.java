/*
 * Holds a geocoding response: a status string and the result array, which toString prints element
 * by element.
 */
package com.caldalio.umabase.geo.google.beans;

import java.util.Arrays;

public class GResponseBean {
	// -- params
	public String status;
	public GResult[] results;
	
	// -------------------------- public methods --------------------------

	public String toString() {
		return "GResponseBean [status=" + status + ", results=" + Arrays.toString(results)
				+ "]";
	}

}
