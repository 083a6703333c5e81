package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/***
 * for daily data
 * @param monthDate : date of the month
 * @param dayData trips of that month, per day
 */
data class MonthDailyTrips(
    @SerializedName("mdt")
    var monthDate: String? = null,
    @SerializedName("tl")
    var dayData: ArrayList<DayData>? = null
)
