/*
 * Maps smart-mile progress, plus the obtained and required counts for each category, onto
 * properties for Gson.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSSmartMileResponse(
    @SerializedName("p")
    val progress: Int,
    @SerializedName("nl")
    val nextLevel: Int,
    @SerializedName("ps")
    val pendingSmiles: Int,
    @SerializedName("os")
    val obtainedSmiles: Int,
    @SerializedName("osas")
    val obtainedSmilesSafety: Long = 0,
    @SerializedName("osos")
    val obtainedSmilesSocial: Int,
    @SerializedName("osus")
    val obtainedSmilesSustainable: Int,
    @SerializedName("rsos")
    val requiredSmilesSocial: Int,
    @SerializedName("rsas")
    val requiredSmilesSafety: Int,
    @SerializedName("rsus")
    val requiredSmilesSustainable: Int
)
