/*
 * Gson model of a call-to-action link and its text; because every parameter has a default, keys
 * missing from the JSON stay empty strings.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSCallToActionResponse(
    @SerializedName("lk")
    val link: String = "",
    @SerializedName("tx")
    val text: String = ""
)
