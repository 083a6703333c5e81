/*
 * Holds one trip's detail as Gson reads it from JSON. Each property is bound to a short wire key
 * through @SerializedName. Nested objects carry the summary, score and efficiency, and lists carry
 * the incidents, route sections and insights.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key that is missing from the response
 * leaves that property null.
 */
data class TripDetail(
        @SerializedName("tid") var tripId: Long? = null,
        @SerializedName("st") var startingTime: String? = null,
        @SerializedName("et") var endingTime: String? = null,
        @SerializedName("fr") var from: String? = null,
        @SerializedName("to") var to: String? = null,
        @SerializedName("su") var summary: TripDetailSummary? = null,
        @SerializedName("i") var incidents: ArrayList<TripDetailIncident>? = null,
        @SerializedName("sco") var score: TripDetailScore? = null,
        @SerializedName("eff") var efficiency: TripDetailEfficiency? = null,
        @SerializedName("rp") var routeSections: ArrayList<RouteSection>? = null,
        @SerializedName("isghts") var tripInsight: ArrayList<TripInsight>? = null)
