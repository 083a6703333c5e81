/*
 * Gson fills these counters from Trophies, Smiles and Smartcoins; trophies is a Double while the
 * other two are Int.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class MonthMetricsMiscellaneous(
    @SerializedName("Trophies")
    var trophies:Double? = null,
    @SerializedName("Smiles")
    var smiles:Int? = null,
    @SerializedName("Smartcoins")
    var smartcoins:Int? = null
)
