/*
 * Gson fills one history entry from JSON, and every property is nullable.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

/**
 * The TimeStamp key maps to date, which stays an unparsed string.
 */
data class SmartMilesHistoryItem(
    @SerializedName("CategoryId")
    var categoryId: Int?,
    @SerializedName("TitleId")
    var titleId: Int?,
    @SerializedName("DescriptionId")
    var descriptionId: Int?,
    @SerializedName("TimeStamp")
    var date: String?
)
