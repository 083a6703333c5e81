/*
 * Groups five mutable phone-setting boolean flags, each false unless passed to the constructor.
 */
package com.telravio.dscore.data.config.requests

data class DSPhoneSettingsRequest(
    var isLocation: Boolean = false,
    var isBluetooth: Boolean = false,
    var isRealTimeRecording: Boolean = false,
    var automaticStartHighPrecision: Boolean = false,
    var automaticStartBasicPrecision: Boolean = false
)
