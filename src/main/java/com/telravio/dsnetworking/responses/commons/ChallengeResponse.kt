/*
 * Holds one challenge as Gson reads it from JSON, with each property bound to the capitalized key
 * named in its annotation.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

/**
 * Targets come paired with progress values, such as RequiredScore with Score and
 * RequiredKilometers with Kilometers. Several Kotlin names differ from their keys (kms,
 * daysRenewal, previousChallenges), so code that looks fields up by JSON name must use the
 * annotation value. PreviousQuests holds more instances of this same type, so the structure can
 * nest as deep as the payload does.
 */
data class ChallengeResponse(
    @SerializedName("Title")
    var title: String,

    @SerializedName("RequiredScore")
    var requiredScore: Int = 0,

    @SerializedName("Score")
    var score: Int = 0,

    @SerializedName("RequiredKilometers")
    var requiredKms: Int = 0,

    @SerializedName("Kilometers")
    var kms: Int = 0,

    @SerializedName("Trips")
    var trips: Int = 0,

    @SerializedName("DaysToPolicyRenewal")
    var daysRenewal: Int = 0,

    @SerializedName("Discount")
    var discount: Int = 0,

    @SerializedName("RequiredTrips")
    var requiredTrips: Int = 0,

    @SerializedName("Days")
    var days: Int = 0,

    @SerializedName("RequiredDays")
    var requiredDays: Int = 0,

    @SerializedName("RequiredDiscounts")
    var requiredDiscounts: List<Int>? = null,

    @SerializedName("Coins")
    var coins: Int = 0,

    @SerializedName("IsMapfreCustomer")
    var isMapfreCustomer: Boolean = false,

    @SerializedName("QuestPreviousStatus")
    var questPreviousStatus: Int = 0,

    @SerializedName("EndQuestDateTime")
    var endQuestDateTime: String? = null,

    @SerializedName("PreviousQuests")
    var previousChallenges: List<ChallengeResponse>? = null
)
