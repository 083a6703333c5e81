/*
 * Gson-decoded car location record; each capitalized JSON key maps to a nullable property that
 * stays null when the key is absent.
 */
package com.telravio.dsnetworking.responses.vehicle

import com.google.gson.annotations.SerializedName

data class CarResponse(
    @SerializedName("Address")
    var address: String? = null,
    @SerializedName("City")
    var city: String? = null,
    @SerializedName("Longitude")
    var longitude: Double? = null,
    @SerializedName("Latitude")
    var latitude: Double? = null,
    @SerializedName("EventDate")
    var eventDate: String? = null
)
