/*
 * Insight text read by Gson, plus an isSeen flag that defaults to false.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSHomeInsightResponse(
    @SerializedName("in")
    val insightText: String = "",
    val isSeen: Boolean = false
)
