/*
 * Carries a trip's score breakdown parsed from JSON, with Gson filling each field from the short
 * key named in its annotation.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so Kotlin also emits a no-argument constructor, and any key
 * absent from the payload leaves its field null.
 */
data class TripDetailScore(
        @field:SerializedName("dm") var dimensions : ArrayList<ScoreDimension>? = null,
        @field:SerializedName("sco") var totalScore : Int? = null,
        @field:SerializedName("ssco") var smileScore : String? = null,
        @field:SerializedName("tiid") var tripInsightTotalScore : Long? = null,
        @field:SerializedName("usco") var urbanScore:Int?=null,
        @field:SerializedName("susco") var smileUrbanScore:String?=null,
        @field:SerializedName("nusco") var nonUrbanScore:Int?=null,
        @field:SerializedName("snusco") var smileNonUrbanScore:String?=null
)
