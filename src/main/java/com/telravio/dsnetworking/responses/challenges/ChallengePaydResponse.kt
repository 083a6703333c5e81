/*
 * Gson model for one user's challenge standing: an odometer reading with its date, a breakdown of
 * kilometers, a score, a reward and a start date. Dates stay as raw strings, so callers must parse
 * them.
 */
package com.telravio.dsnetworking.responses.challenges

import com.google.gson.annotations.SerializedName

/**
 * Numeric fields are nullable, so a missing key reads as null rather than zero. hasTrips is the
 * only non-null field and is false when absent.
 */
class ChallengePaydResponse (

    @SerializedName("DsUserId") var dsuserid: String? = null,
    @SerializedName("Odometer") var odometer: Int? = null,
    @SerializedName("OdometerDate") var odometerDate: String? = null,
    @SerializedName("BonusKilometers") var bonusKilometers: Int? = null,
    @SerializedName("TotalKilometers") var totalKilometers: Int? = null,
    @SerializedName("ValidatedKilometers") var validatedKilometers: Int? = null,
    @SerializedName("NonValidatedKilometers") var nonValidatedKilometers: Int? = null,
    @SerializedName("HasTrips") var hasTrips: Boolean = false,
    @SerializedName("Score") var score: Int? = null,
    @SerializedName("Reward") var reward: Int? = null,
    @SerializedName("FromDate") var fromDate: String? = null
)
