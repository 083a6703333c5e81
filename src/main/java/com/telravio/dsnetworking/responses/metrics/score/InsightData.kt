/*
 * Gson model of one insight entry; each capitalized JSON key maps to a nullable property that
 * stays null when the key is absent.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class InsightData(
        @field:SerializedName("InsightId") var insightId: Int? = null,
        @field:SerializedName("UserVote") var userVote: Int? = null,
        @field:SerializedName("Like") var like: Int? = null,
        @field:SerializedName("Dislike") var dislike: Int? = null,
        @field:SerializedName("Message") var message: String? = null
)
