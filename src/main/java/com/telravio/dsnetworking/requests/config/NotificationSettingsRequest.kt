/*
 * Carries the user's notification opt-in choices to the server as a request body, with Gson
 * writing each Kotlin flag under its Allows-prefixed JSON key next to the token that
 * BaseRequestInterface declares.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Every flag defaults to false, so a caller that sets only a few options sends all the others as
 * disallowed; token has no default and must always be supplied.
 */
data class NotificationSettingsRequest(
    @SerializedName("AllowsFunfacts")
    var isFunFacts: Boolean = false,
    @SerializedName("AllowsChallenges")
    var isChallenges: Boolean = false,
    @SerializedName("AllowsMetrics")
    var isMetrics: Boolean = false,
    @SerializedName("AllowsSpecialOffers")
    var isSpecialOffers: Boolean = false,
    @SerializedName("AllowsRewards")
    var isRewards: Boolean = false,
    @SerializedName("AllowsPitStop")
    var isPitStop: Boolean = false,
    @SerializedName("AllowsMonthlyReport")
    var isMonthlyReport: Boolean = false,
    @SerializedName("AllowsNewsletter")
    var isNewsletter: Boolean = false,
    @SerializedName("AllowsCountDown")
    var isCountDown: Boolean = false,
    @SerializedName("AllowsStartingTrip")
    var isStartingTrip: Boolean = false,
    @SerializedName("AllowsTripFinished")
    var isTripFinished: Boolean = false,
    @SerializedName("AllowsTripSummary")
    var isTripSummary: Boolean = false,
    override var token: String,
) : BaseRequestInterface
