package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Generates the request model for a tripDetail by a tripId
 */

data class TripDetailRequest(

    @SerializedName("version")
    var versionId : String,

    @SerializedName("tripId")
    var tripId: Int,

    @SerializedName("tripDay")
    var tripDay: String? = null,

    override var token: String
) : BaseRequestInterface
