/*
 * Sends the phone permission and trip-recording choices as a request body, with Gson pairing each
 * flag with its Allows-prefixed JSON key, plus the required token.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Omitted flags go out as false; automaticStartBasicPrecision is written under the plain
 * AllowsAutomaticStart key.
 */
data class PhoneSettingsRequest(
    @SerializedName("AllowsLocation")
    var isLocation: Boolean = false,
    @SerializedName("AllowsBluetooth")
    var isBluetooth: Boolean = false,
    @SerializedName("AllowsRealTimeRecording")
    var isRealTimeRecording : Boolean = false,
    @SerializedName("AllowsAutomaticStartHighPrecision")
    var automaticStartHighPrecision: Boolean = false,
    @SerializedName("AllowsAutomaticStart")
    var automaticStartBasicPrecision: Boolean = false,
    override var token: String,
) : BaseRequestInterface
