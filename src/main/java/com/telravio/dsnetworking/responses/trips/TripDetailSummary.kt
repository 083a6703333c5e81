/*
 * Carries a trip's summary figures parsed from JSON, with Gson matching each field to the short
 * key in its annotation; the five trend fields hold nested objects read into SummaryTrend.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var defaulting to null, so a payload lacking a key leaves that
 * field null rather than failing.
 */
data class TripDetailSummary(
        @field:SerializedName("dis") var distance : Int? = null,
        @field:SerializedName("tt") var time : Int? = null,
        @field:SerializedName("as") var averageSpeed : Int? = null,
        @field:SerializedName("in") var numIncidents : Int? = null,
        @field:SerializedName("fe") var fuelEfficiency : Int? = null,
        @field:SerializedName("sco") var score : Int? = null,
        @field:SerializedName("sc") var smartCoins : Int? = null,
        @field:SerializedName("tlt") var lastTripTrend : SummaryTrend? = null,
        @field:SerializedName("tld") var lastDayTrend : SummaryTrend? = null,
        @field:SerializedName("tlw") var lastWeekTrend : SummaryTrend? = null,
        @field:SerializedName("tlm") var lastMonthTrend : SummaryTrend? = null,
        @field:SerializedName("tabs") var absoluteTrend : SummaryTrend? = null
)
