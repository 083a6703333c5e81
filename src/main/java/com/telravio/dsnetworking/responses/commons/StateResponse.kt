/*
 * Maps one state's "Id" and "Name" keys, and either one may be null.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

data class StateResponse(
    @SerializedName("Id")
    var stateId: Int?,

    @SerializedName("Name")
    var stateName: String?
)
