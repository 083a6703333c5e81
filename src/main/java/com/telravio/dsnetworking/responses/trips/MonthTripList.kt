/*
 * Gson model of one monthly trip payload that maps the short keys "m", "mtl" and "isghts" to month
 * entries, daily trips and insights, each left null if absent.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * getMonthList_2 hands back the same ArrayList without copying it.
 */
data class MonthTripList(
    @SerializedName("m")
    var monthList: ArrayList<MonthData>? = null,
    @SerializedName("mtl")
    var monthDailyTrips: MonthDailyTrips? = null,
    @SerializedName("isghts")
    var insights: ArrayList<Insight>? = null
) {
    /**
     * month list exposed as a read-only list
     */
    fun getMonthList_2(): List<MonthData>? = monthList
}
