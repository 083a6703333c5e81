package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/*** trip counts of one month*/
data class MonthData (
    @SerializedName("mdt")
    var monthDate: String? = null,
    @SerializedName("mt")
    var monthText: String? = null,
    @SerializedName("tn")
    var tripsCount: Int=0,
    @SerializedName("utn")
    var unseenTripsCount: Int=0
)
