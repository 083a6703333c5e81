/*
 * Request body carrying a device's MAC, name, type and status, plus the auth token.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * vitType and status default to 0 and may be set to null.
 */
data class VitRequest(
    @SerializedName("Mac") var mac: String,
    @SerializedName("Name") var name: String,
    @SerializedName("VitType") var vitType: Int? = 0,
    @SerializedName("Status") var status: Int? = 0,
    override var token: String
) : BaseRequestInterface
