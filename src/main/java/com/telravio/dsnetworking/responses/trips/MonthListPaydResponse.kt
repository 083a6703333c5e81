/*
 * Holds a Gson-parsed response that pairs monthly trip entries with driver kilometre entries;
 * either list stays null when its key is missing.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class MonthListPaydResponse(

    @SerializedName("MonthlyTripListDto")
    var monthList: ArrayList<MonthData>? = null,

    @SerializedName("DriverKmResponse")
    var driverKmResponse: ArrayList<TripPaydData>? = null
)
