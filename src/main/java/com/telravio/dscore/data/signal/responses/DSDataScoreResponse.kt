/*
 * Holds the trip, distance, time, incident, score and coin totals for one period from compact
 * JSON; every parameter has a default, so absent keys stay zero or empty.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSDataScoreResponse(
    @SerializedName("tr")
    val trips: Int = 0,
    @SerializedName("di")
    val miles: Int = 0,
    @SerializedName("ti")
    val time: Int = 0,
    @SerializedName("in")
    val incidents: Int = 0,
    @SerializedName("sc")
    val score: Int = 0,
    @SerializedName("sm")
    val smartCoins: Int = 0,
    @SerializedName("dn")
    val dateInfo: String = ""
)
