/*
 * Gson reads the DailyTripList key into a list of per-trip map points, which stays null if the key
 * is absent.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MapPointsDataResponse (
    @SerializedName("DailyTripList")
    val dailyTripList: ArrayList<MapPointsList> ?=null
)
