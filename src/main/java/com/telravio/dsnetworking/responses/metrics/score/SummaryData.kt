/*
 * Carries nullable Long totals for trips, distance and duration, each read by Gson from its
 * capitalized JSON key.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class SummaryData(
    @SerializedName("Trips") var trips: Long? = null,
    @SerializedName("Distance") var distance: Long? = null,
    @SerializedName("Duration") var duration: Long? = null
)
