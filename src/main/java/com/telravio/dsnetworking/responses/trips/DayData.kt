/*
 * Gson parses one day's summary from short JSON keys, including its trip list, and getDayOfMonth
 * turns the day string into a day-of-month label.
 */
package com.telravio.dsnetworking.responses.trips

import com.telravio.dsnetworking.utils.getJustDateFromString
import com.google.gson.annotations.SerializedName
import java.util.Calendar

data class DayData(
    @SerializedName("d") var day: String?= null,
    @SerializedName("dt") var dayTitle: String? = null,
    @SerializedName("sco") var score: Int = 0,
    @SerializedName("ssco") var smileScore: String?= null,
    @SerializedName("dis") var distance: Int = 0,
    @SerializedName("tt") var time: Int = 0,
    @SerializedName("utn") var unseenTripsNumber: Int =0,
    @SerializedName("tr") var tripList: ArrayList<Trip>? = null
) {

    fun getDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        // Both non-null assertions throw if day is null or getJustDateFromString returns null, so
        // day must hold a parseable date first.
        calendar.time = getJustDateFromString(day!!)!!
        // The day is read in the default time zone, without zero padding, so the 7th gives "7".
        return calendar.get(Calendar.DAY_OF_MONTH).toString()
    }
}
