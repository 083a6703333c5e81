/*
 * Gson wrapper around one "MonthlyTripList" object, which is null when the key is absent.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class MonthListResponse(
    @SerializedName("MonthlyTripList")
    var monthlyTripList : MonthTripList? = null
)
