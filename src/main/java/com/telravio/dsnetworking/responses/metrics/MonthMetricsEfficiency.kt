/*
 * Holds a month's eco score, icon path and integer efficiency, each nullable and null when absent.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class MonthMetricsEfficiency(
    @SerializedName("EcoScore")
    var ecoScore: Double? = null,
    @SerializedName("IconPath")
    var iconPath: String? = null,
    @SerializedName("Efficiency")
    var efficiency: Int? = null,
)
