package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Generates the request model for a discrepancy by a tripId
 */

class DiscrepancyRequest(

    @SerializedName("tripId")
    var tripId: String,

    override var token: String
) : BaseRequestInterface
