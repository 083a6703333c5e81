/*
 * Wraps the MonthlyMetrics JSON object; the field stays null when that key is absent.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class MonthMetricsListResponse (

    /**
     * Month metrics data
     */
    @SerializedName("MonthlyMetrics")
    var monthlyMetricsList: MonthlyMetrics? = null

)
