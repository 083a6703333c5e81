/*
 * Holds the geometry block of a geocoding result, bound from JSON by field name: the point in
 * location, a precision label in location_type and two GViewport rectangles, all printed by
 * toString.
 */
package com.caldalio.umabase.geo.google.beans;

public class GGeometry {
	//"location" : {
    //      "lat" : 19.4326077,
    //      "lng" : -99.133208
    //},
    //"location_type" : "APPROXIMATE",
    //"viewport" : {
    //      "northeast" : {
    //            "lat" : 19.4339566802915,
    //            "lng" : -99.13196901970851
    //      },
    //      "southwest" : {
    //            "lat" : 19.4312587197085,
    //            "lng" : -99.1346669802915
    //      }
    //}
	
	// -- params
	public GLocation location;
	public String location_type;
	public GViewport viewport;
	/**
	 * If the JSON has no bounds entry, this field stays null.
	 */
	public GViewport bounds;
	
	// -------------------------- public methods --------------------------
	
	public String toString() {
		return "GGeometry [location=" + location + ", location_type="
				+ location_type + ", viewport=" + viewport + ", bounds=" + bounds + "]";
	}

}
