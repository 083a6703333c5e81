/*
 * Gson reads the UnSeenTrips key into a list of Long values.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class UnSeenTripResponse(
    @SerializedName("UnSeenTrips")
    var unseentrips: List<Long>
)
