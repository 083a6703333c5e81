/*
 * Carries seven display feature flags, each bound to a capitalized JSON key by SerializedName.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

/**
 * All parameters default to true, so a no-argument constructor exists and a missing key leaves
 * that feature on.
 */
data class DisplayResponse (
    @SerializedName("Funfacts")
    var funfacts: Boolean? = true,
    @SerializedName("Challenges")
    var challenges: Boolean? = true,
    @SerializedName("Metrics")
    var metrics: Boolean? = true,
    @SerializedName("SpecialOffers")
    var specialOffers: Boolean? = true,
    @SerializedName("Rewards")
    var rewards: Boolean? = true,
    @SerializedName("PitStop")
    var pitStop: Boolean? = true,
    @SerializedName("TripSummary")
    var tripSummary: Boolean? = true
)
