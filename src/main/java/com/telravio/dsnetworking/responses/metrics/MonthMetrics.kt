/*
 * Groups a month's metrics into five nullable sections, each read by Gson from the capitalised
 * JSON key on its annotation.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

/**
 * Any section missing from the JSON stays null.
 */
data class MonthMetrics(
    @SerializedName("Score")
    var score: MonthMetricsScore? = null,
    @SerializedName("Driving")
    var driving: MonthMetricsDriving? = null,
    @SerializedName("Incidents")
    var incidents: MonthMetricsIncidents? = null,
    @SerializedName("Efficiency")
    var efficiency: MonthMetricsEfficiency? = null,
    @SerializedName("Miscellaneous")
    var miscellaneous: MonthMetricsMiscellaneous? = null
    )
