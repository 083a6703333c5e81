/*
 * Holds one level's order, id, name, reward, icon URL and redeem URL as read by Gson, all
 * nullable.
 */
package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, so two instances compare equal only when they are the same reference.
 */
class Level(
    @SerializedName("Order") val order: Int? = null,
    @SerializedName("Id") val id: String? = null,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("Reward") val reward: Int? = null,
    @SerializedName("IconUrl") val iconUrl: String? = null,
    @SerializedName("RedeemUrl") val redeemUrl: String? = null
)
