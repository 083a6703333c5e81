/*
 * Sends a latitude and longitude pair as doubles under the short Lat and Lon keys.
 */
package com.telravio.dsnetworking.requests.collectives

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class PositionRequest(
    @SerializedName("Lat")
    var latitude: Double,
    @SerializedName("Lon")
    var longitude: Double,
    override var token: String
) : BaseRequestInterface
