/*
 * Holds the phone section of the settings JSON, with Gson reading each property from the key in
 * its SerializedName annotation.
 */
package com.telravio.dsnetworking.responses.config

import com.telravio.dsnetworking.responses.metrics.BluetoothModel
import com.google.gson.annotations.SerializedName

/**
 * Since bluetooth has no default, there is no no-argument constructor, so Gson bypasses the
 * constructor and absent flags come back null rather than false.
 */
class PhoneResponse (
    @SerializedName("Location")
    var location:Boolean? = false,
    @SerializedName("RealTimeRec")
    var realTime:Boolean? = false,
    @SerializedName("Bluetooth")
    var bluetooth: BluetoothModel?,
    @SerializedName("AutomaticStart")
    var automaticStart:Boolean? = false,
    @SerializedName("AllowsAutomaticStartHighPrecision")
    var allowsAutomaticStartHighPrecision:Boolean? = false,
    @SerializedName("AllowsBluetooth")
    var allowsBluetooth:Boolean? = false
)
