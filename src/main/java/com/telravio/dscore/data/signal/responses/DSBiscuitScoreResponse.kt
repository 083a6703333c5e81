/*
 * Gson model that pairs a month's score and image with the all-time score and image, read from
 * compact JSON keys; no field has a default.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSBiscuitScoreResponse(
    @SerializedName("mi")
    val monthId: Int,
    @SerializedName("im")
    val imagePath: String,
    @SerializedName("sc")
    val score: Int,
    @SerializedName("sa")
    val scoreAbsolute: Int,
    @SerializedName("ia")
    val imageAbsolute: String,
    @SerializedName("apkid")
    val apkid: String
)
