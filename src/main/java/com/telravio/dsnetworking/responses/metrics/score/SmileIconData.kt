/*
 * Holds one icon entry read by Gson: an id, the ScoreFrom and ScoreLessThan bounds and an
 * AbsolutePath string, all nullable.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class SmileIconData(
    @SerializedName("Id") var id: Int? = null,
    @SerializedName("ScoreFrom") var ScoreFrom: Int? = null,
    @SerializedName("ScoreLessThan") var ScoreLessThan: Int? = null,
    @SerializedName("AbsolutePath") var absolutePath: String? = null
)
