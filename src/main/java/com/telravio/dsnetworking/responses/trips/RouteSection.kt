package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * List of data to show information for Moderate, Eco and Harsh driving
 *
 * @property routeType type of route. Possible values can be Eco, Moderate and Harsh
 * @property routePoints point availbel in that section
 */
class RouteSection(
    /**
     * type of route. Possible values can be Eco, Moderate and Harsh
     */
    @SerializedName("rt")
    var routeType: Int? = null,

    /**
     * route pooints of that section
     */
    @SerializedName("r")
    var routePoints: ArrayList<RoutePoint>? = null
) {
    /**
     * Known routeType codes. They are plain val rather than const, so each read from Java goes
     * through a companion getter.
     */
    companion object {
        val ECO_SECTION_TYPE_GOOD = 1
        val ECO_SECTION_TYPE_MEDIUM = 2
        val ECO_SECTION_TYPE_POOR = 3
    }
}
