/*
 * Wraps one nullable monthly score details object that Gson reads from the
 * MonthlyDetailScoreMetrics key.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.telravio.dsnetworking.responses.metrics.MonthlyDetailScoreMetrics
import com.google.gson.annotations.SerializedName

data class ScoreDetailResponse(
    @SerializedName("MonthlyDetailScoreMetrics") var monthlyDetailScoreMetricsResponse: MonthlyDetailScoreMetrics? = null
)
