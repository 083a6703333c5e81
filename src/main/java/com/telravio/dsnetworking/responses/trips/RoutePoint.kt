package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * route point to show the path on map
 *
 * @property latitude latitute of point
 * @property longitude longitude of point
 */
data class RoutePoint(
    /**
     * latitute of point
     */
    @SerializedName("la")
    var latitude: Double? = 0.0,

    /**
     * longitude of point
     */
    @SerializedName("lo")
    var longitude: Double = 0.0
)
