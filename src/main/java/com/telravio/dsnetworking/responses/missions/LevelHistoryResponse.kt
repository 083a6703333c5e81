/*
 * Groups a Total with its Currency, a profile validity flag, a redeem URL and the list of Level
 * entries.
 */
package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

/**
 * validProfile defaults to false, not null, when the IsValidProfile key is missing.
 */
data class LevelHistoryResponse(
    @SerializedName("Total") var total: Int? = null,
    @SerializedName("Currency") var currency: String? = null,
    @SerializedName("IsValidProfile") var validProfile: Boolean? = false,
    @SerializedName("RedeemUrl") var redeemUrl: String? = null,
    @SerializedName("Levels") var levels: java.util.ArrayList<Level>? = null
)
