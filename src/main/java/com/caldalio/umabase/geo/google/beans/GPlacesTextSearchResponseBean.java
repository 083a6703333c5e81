package com.caldalio.umabase.geo.google.beans;

import java.util.Arrays;

// --
// -- bean for google places text search response, if any
// --
public class GPlacesTextSearchResponseBean {
    // -- params
    public String status;
    /**
     * Null or empty when nothing matched. The geocoder then checks status and fails on anything
     * except OK or null.
     */
    public GPlacesTextSearchResult[] results;
    public String[] html_attributions;

    // -------------------------- public methods --------------------------
    
    @Override
    public String toString() {
        return "GPlacesTextSearchResponseBean{" +
                "status='" + status + '\'' +
                ", results=" + Arrays.toString(results) +
                '}';
    }

}
