/*
 * Holds user settings parsed by Gson, with units, language and map as nullable Int codes.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

/**
 * The Assistance key fills assitance and the Date key fills format; neither has a default, so code
 * that builds this class directly must pass both.
 */
class UserSettingResponse(
    @field:SerializedName("Units")
    var units: Int? = null,
    @field:SerializedName("Lang")
    var lang: Int? = null,
    @field:SerializedName("Map")
    var map: Int? = null,
    @field:SerializedName("Assistance")
    var assitance: AssistanceDateResponse,
    @field:SerializedName("Date")
    var format: FormatDateResponse
)
