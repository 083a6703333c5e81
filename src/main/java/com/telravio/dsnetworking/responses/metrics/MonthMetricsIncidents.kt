/*
 * Gson maps the JSON keys IncidentsNumbers, Severity and Frequency onto these fields; an absent
 * key leaves its field null.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class MonthMetricsIncidents(
    @SerializedName("IncidentsNumbers")
    var incidentsNumbers:Int? = null,
    @SerializedName("Severity")
    var severity:Double? = null,
    @SerializedName("Frequency")
    var frequency:Double? = null
)
