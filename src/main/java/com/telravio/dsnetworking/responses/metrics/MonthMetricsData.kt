/*
 * Maps the JSON keys mdt and mt to a month's date and text, both nullable.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class MonthMetricsData(
    @SerializedName("mdt")
    var monthDate: String? = null,
    @SerializedName("mt")
    var monthText: String? = null
)
