package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

/**
 * Signal response model for biscuit activities.
 * Contains data score responses for today, week, month and absolute score types.
 *
 * @property today Today's score data
 * @property week This week's score data
 * @property month This month's score data
 * @property absolute Absolute (all-time) score data
 */
data class DSBiscuitActivitiesResponse(
    @SerializedName("t")
    val today: DSDataScoreResponse,
    @SerializedName("w")
    val week: DSDataScoreResponse,
    @SerializedName("m")
    val month: DSDataScoreResponse,
    @SerializedName("a")
    val absolute: DSDataScoreResponse
)
