/*
 * Holds a trip summary trend that Gson reads from JSON with short keys. Every field is a nullable
 * Int, so keys missing from the response stay null.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class SummaryTrend(
    @SerializedName("dis")
    var distance: Int? = null,

    @SerializedName("tt")
    var time: Int? = null,

    @SerializedName("as")
    var averageSpeed: Int? = null,

    @SerializedName("in")
    var numIncidents: Int? = null,

    @SerializedName("fe")
    var fuelEfficiency: Int? = null,

    @SerializedName("sco")
    var score: Int? = null,

    @SerializedName("sc")
    var smartCoins: Int? = null
)
