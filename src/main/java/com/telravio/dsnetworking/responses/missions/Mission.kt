/*
 * Holds one mission's fields as read by Gson; the MissionId key is stored in the Int property
 * monthList.
 */
package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, so Kotlin generates no equals, hashCode or copy for it.
 */
class Mission(
    @SerializedName("MissionId") val monthList: Int? = null,
    @SerializedName("Title") val title: String? = null,
    @SerializedName("Description") val description: String? = null,
    @SerializedName("StatusId") val statusId: Int? = null,
    @SerializedName("LevelId") val levelId: Int? = null,
)
