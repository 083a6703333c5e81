/*
 * Wraps a place's location; Jackson ignores viewport, so toString shows only the location, e.g.
 * "GEO{location=45.05, 7.65}".
 */
package com.caldalio.umabase.geo.google.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class GPlacesTextSearchResultGeometry {
    // -- params
    public GPlacesTextSearchResultLocation location;
    @JsonIgnore public Object viewport;
    
    // -------------------------- public methods --------------------------

    @Override
    public String toString() {
        return "GEO{" +
                "location=" + location +
                '}';
    }
    
}
