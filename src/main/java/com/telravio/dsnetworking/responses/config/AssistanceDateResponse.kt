/*
 * Holds one assistance entry read by Gson, with JSON keys mapped through SerializedName.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

class AssistanceDateResponse(
    @SerializedName("Id") var assistanceID: Int? = 1,
    @SerializedName("Name") var name: String? = "",
    @SerializedName("Logo") var logo: String? = "",
    @SerializedName("Background") var background: String? = "",
    @SerializedName("HelpCallMisdn") var helpCallMisdn: String? = "",
)
