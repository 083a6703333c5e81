/*
 * Gson request body with three required strings, keyed in JSON by their SerializedName values.
 */
package com.telravio.dsnetworking.requests.commons

import com.google.gson.annotations.SerializedName

data class ValidateUserAutowinRequest(
        @SerializedName("DocumentType")
    val documentType: String,
        @SerializedName("DocumentNumber")
    val documentNumber: String,
        @SerializedName("VehicleNumber")
    val vehicleNumber: String
    )
