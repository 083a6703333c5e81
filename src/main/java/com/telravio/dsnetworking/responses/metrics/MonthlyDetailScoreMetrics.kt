/*
 * Groups detailed monthly score data: one ScoreDetailMetrics per area plus lists of weekday and
 * smile icon entries, all nullable and filled by Gson from the JSON keys.
 */
package com.telravio.dsnetworking.responses.metrics

import com.telravio.dsnetworking.responses.metrics.score.ScoreDetailMetrics
import com.telravio.dsnetworking.responses.metrics.score.SmileIconData
import com.telravio.dsnetworking.responses.metrics.score.WeekDaysData
import com.google.gson.annotations.SerializedName

/**
 * The suburban key here is SubUrban with a capital U, unlike Suburban in MonthMetricsScore, so
 * each key must match the JSON spelling exactly; a missing list stays null rather than empty.
 */
data class MonthlyDetailScoreMetrics(

    @SerializedName("Global")
    var globalDataResponse: ScoreDetailMetrics? = null,
    @SerializedName("Urban")
    var urbanDataResponse: ScoreDetailMetrics? = null,
    @SerializedName("SubUrban")
    var subUrbanDataResponse: ScoreDetailMetrics? = null,
    @SerializedName("WeekDays")
    var weekDaysDataResponse: List<WeekDaysData>? = null,
    @SerializedName("SmileIcons")
    var smileIconDataResponse: List<SmileIconData>? = null
)
