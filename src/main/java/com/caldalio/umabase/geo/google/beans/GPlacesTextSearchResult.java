/*
 * Holds one place from a text-search response. GooglePlacesWSGeoCoder reads only the five
 * unannotated fields and may overwrite them, replacing the string "null" with null.
 */
package com.caldalio.umabase.geo.google.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

public class GPlacesTextSearchResult {
    // -- params
    public GPlacesTextSearchResultGeometry geometry;
    public String name;
    public String icon;
    public String[] types;
    public String formatted_address;

    @JsonIgnore public String id, place_id, reference;
    @JsonIgnore public Object[] aspects;
    @JsonIgnore public Object opening_hours;
    @JsonIgnore public float rating;
    @JsonIgnore public Object[] photos;
    
    // -------------------------- public methods --------------------------
    
    @Override
    public String toString() {
        return "Place{" +
                "geometry=" + geometry +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", types=" + Arrays.toString(types) +
                ", formatted_address='" + formatted_address + '\'' +
                '}';
    }

}
