/*
 * Holds a smart-coin count, which Gson reads from the JSON key sm.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSSmartCoinResponse(
    @SerializedName("sm")
    val smartCoins: Int,
)
