/*
 * Immutable counterpart of the monthly trip payload with the same short keys; Gson fills the
 * private month list.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class MonthTripListPayd(
    @SerializedName("m")
    private val monthList: ArrayList<MonthData>? = null,
    @SerializedName("mtl")
    val monthDailyTrips: MonthDailyTrips? = null,
    @SerializedName("isghts")
    val insights: ArrayList<Insight>? = null
) {
    /**
     * Sole accessor for the private list; returns null when "m" was absent.
     */
    fun getMonthList(): List<MonthData>? = monthList
}
