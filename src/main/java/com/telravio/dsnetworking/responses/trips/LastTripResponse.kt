/*
 * Gson fills a summary of the last trip from capitalised JSON keys, and each field stays null when
 * its key is absent.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Insights is kept as one String here, not as Insight objects.
 */
data class LastTripResponse(
    @SerializedName("TripDistance")
    var tripDistance: Int?=null,

    @SerializedName("TotalIncidents")
    var totalIncidents: Int?=null,

    @SerializedName("StartTripDate")
    var startTripDate: String? = null,

    @SerializedName("EndTripDate")
    var endTripDate: String? = null,

    @SerializedName("TotalScore")
    var totalScore: Double? = null,

    @SerializedName("SmartCoins")
    var smartCoins: Int? = null,


    @SerializedName("Insights")
    var insights: String? = null
)
