/*
 * Holds a month's trips, distance and time as nullable integers read from the matching JSON keys.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class MonthMetricsDriving(
    @SerializedName("Trips")
    var trips: Int? = null,
    @SerializedName("Distance")
    var distance: Int? = null,
    @SerializedName("Time")
    var time: Int? = null
    )
