/*
 * Gson model of a score detail response that nests the score, one insight, a summary, the
 * per-category breakdown and a daily graphics list, each nullable.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class ScoreDetailMetrics(
        @field:SerializedName("Score") var scoreData: ScoreData? = null,
        @field:SerializedName("Insight") var insightData: InsightData? = null,
        @field:SerializedName("Summary") var summaryData: SummaryData? = null,
        @field:SerializedName("ScoreDetail") var scoreDetaildata: ScoreDetailData? = null,
        @field:SerializedName("DailyGraphics") var dailyGraphicsData: List<DailyGraphicsData>? = null
)
