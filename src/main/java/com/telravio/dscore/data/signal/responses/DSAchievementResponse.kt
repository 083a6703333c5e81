/*
 * Holds one achievement as Gson decodes it from compact JSON keys, with a nested call-to-action
 * object; isBig has no key annotation, so it matches the JSON key "isBig".
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSAchievementResponse(
    @SerializedName("ai")
    var tripID: Long = 0,
    @SerializedName("i")
    var icon: String = "",
    @SerializedName("de")
    var description: String = "",
    @SerializedName("tt")
    var title: String = "",
    @SerializedName("c")
    var callToAction: DSCallToActionResponse,
    @SerializedName("l")
    var label: String = "",
    var isBig: Boolean = false
)
