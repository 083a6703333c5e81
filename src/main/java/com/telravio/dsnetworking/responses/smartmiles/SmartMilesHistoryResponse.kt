/*
 * Gson maps the JSON "History" array and "Translate" string map into these two nullable
 * properties.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

class SmartMilesHistoryResponse(
    @SerializedName("History") var smartMilesHistoryItems: ArrayList<SmartMilesHistoryItem>?,
    @SerializedName("Translate") var titles: Map<String, String>?
)
