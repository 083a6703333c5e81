/*
 * Gson response model with per-month entries under key "m" and aggregate metrics under "mt";
 * absent keys stay null.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class MonthlyMetrics(
        @SerializedName("m")
        val monthList: ArrayList<MonthMetricsData>? = null,
        @SerializedName("mt")
        val monthMetrics: MonthMetrics? = null)
