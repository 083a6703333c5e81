/*
 * Holds a rectangle given by its northeast and southwest corners; toString lists the southwest
 * corner first.
 */
package com.caldalio.umabase.geo.google.beans;

public class GViewport {
	// -- params
	public GLocation northeast;
	public GLocation southwest;
	
	// -------------------------- public methods --------------------------
	
	public String toString() {
		return "GViewport [SW=" + southwest + ", NE=" + northeast + "]";
	}

}
