/*
 * Gson request body whose JSON keys come from the SerializedName annotations.
 */
package com.telravio.dsnetworking.requests.commons

import com.google.gson.annotations.SerializedName

/**
 * Omitting isAds sends AdsAccepted as false.
 */
data class ValidateChallengeRequest(
    @SerializedName("DocumentNumber")
    val documentNumber: String,
    @SerializedName("PlateNumber")
    val plateNumber: String,
    @SerializedName("PolicyNumber")
    val policyNumber: String,
    @SerializedName("AdsAccepted")
    val isAds: Boolean = false,
)
