/*
 * Carries global, suburban and urban score values with an icon path string for each, read by Gson
 * from the matching keys.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

/**
 * Each icon field binds to a key ending in IconPath, so the Kotlin name differs from its JSON key;
 * absent keys stay null.
 */
data class MonthMetricsScore(

    @SerializedName("Global")
    var global:Double? = null,
    @SerializedName("Suburban")
    var suburban:Double? = null,
    @SerializedName("Urban")
    var urban:Double? = null,
    @SerializedName("GlobalIconPath")
    var globalIcon:String? = null,
    @SerializedName("SuburbanIconPath")
    var suburbanIcon:String? = null,
    @SerializedName("UrbanIconPath")
    var urbanIcon:String? = null

    )
