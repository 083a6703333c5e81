/*
 * Maps a level-up message's JSON keys onto properties for Gson. The level names, next-level reward
 * and icon path are nullable, so a JSON null or a missing key arrives as null.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSLevelUpResponse(
    @SerializedName("LevelId")
    val levelId: Int,
    @SerializedName("Reward")
    val reward: Int,
    @SerializedName("apkid")
    val apkId: Int,
    @SerializedName("NextLevel")
    val nextLevelName: String?,
    @SerializedName("Level")
    val levelName: String?,
    @SerializedName("RewardNextLevel")
    val rewardNextLevel: Int?,
    @SerializedName("LevelIconPath")
    val levelIconPath: String?,
)
