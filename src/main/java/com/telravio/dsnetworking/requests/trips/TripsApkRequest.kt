/*
 * Request model carrying a date, an integer hour serialized as "userTimeHours" instead of
 * timeHours, an apkid and the token.
 */
package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class TripsApkRequest(

    @SerializedName("date")
    var date: String,

    @SerializedName("userTimeHours")
    var timeHours: Int,

    @SerializedName("apkid")
    var apkid: String,

    override var token: String
) : BaseRequestInterface
