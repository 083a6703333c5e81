/*
 * Holds one trip insight as Gson reads it from JSON, with short keys bound to readable Kotlin
 * properties.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so keys missing from the JSON stay null.
 */
data class TripInsight(
    @SerializedName("tiid")
    var tripInsightId: Long? = null,
    @SerializedName("uv")
    var userVote: Int? = null,
    @SerializedName("lke")
    var likes: Int? = null,
    @SerializedName("dlke")
    var dislikes: Int? = null,
    @SerializedName("msg")
    var message: String? = null,
    @SerializedName("mc")
    var messageCaption: String? = null,
    @SerializedName("ml")
    var messageLink: String? = null
)
