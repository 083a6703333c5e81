/*
 * Pairs a numeric WeekDay code with its Text label; both stay null when the key is missing.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class WeekDaysData(
    @SerializedName("WeekDay") var weekDay: Int? = null,
    @SerializedName("Text") var textDay: String? = null,
)
