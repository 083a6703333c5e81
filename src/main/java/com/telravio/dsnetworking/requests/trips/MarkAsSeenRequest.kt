package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Generates the request model for marking trips as seen/read for a given date
 */

class MarkAsSeenRequest(

    @SerializedName("date")
    var date: String,

    override var token: String
) : BaseRequestInterface
