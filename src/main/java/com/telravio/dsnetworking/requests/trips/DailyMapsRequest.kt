/*
 * Request body holding a date, serialized under the key "date", plus the interface's token.
 */
package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

class DailyMapsRequest(

    @SerializedName("date")
    var date: String,

    override var token: String
) : BaseRequestInterface
