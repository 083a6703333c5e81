/*
 * Maps a trip summary's short JSON keys onto readable properties for Gson. Because every property
 * has a default, Kotlin generates a no-argument constructor, so keys missing from the JSON keep 0,
 * 0.0 or an empty string.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSLastTripResponse(
    @SerializedName("tid")
    val tripID: Long = 0,
    @SerializedName("di")
    val tripDistance: Int = 0,
    @SerializedName("in")
    val incidentsNumber: Int = 0,
    @SerializedName("sd")
    val startTripDate: String = "",
    @SerializedName("ed")
    val endTripDate: String = "",
    @SerializedName("sc")
    val totalScore: Double = 0.0,
    @SerializedName("sm")
    val numberOfSmartCoins: Int = 0,
    @SerializedName("is")
    val insights: String = ""
)
