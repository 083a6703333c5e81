/*
 * Gson model pairing an integer score with a score kept as a string.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class ScoreData(
        @field:SerializedName("Score") var score: Int? = null,
        @field:SerializedName("SmileScore") var smileScore: String? = null
)
