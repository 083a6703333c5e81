package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Request for the detail of a trip by its original trip id, optionally with its date.
 */
data class TripsDetailByOriginalIdRequest(
    @SerializedName("date")
    var tripDate: String? = null,

    @SerializedName("originalTripId")
    var tripId: Long,

    override var token: String
) : BaseRequestInterface
