/*
 * Top-level settings reply; settings stays null when the "Settings" key is absent.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class SettingsResponse(
    @SerializedName("Settings")
    var settings: SettingsDataResponse? = null
    )
