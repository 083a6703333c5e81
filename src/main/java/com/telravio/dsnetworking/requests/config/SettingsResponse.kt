/*
 * Wraps the server's JSON reply, whose Settings object Gson parses into a SettingsDataResponse.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.responses.config.SettingsDataResponse
import com.google.gson.annotations.SerializedName

data class SettingsResponse(
    @SerializedName("Settings")
    val settingDataResponse: SettingsDataResponse
)
