/*
 * Wraps a flag for whether all levels are completed and a list of MissionsByLevelResponse groups
 * read by Gson.
 */
package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

/**
 * hasAllLevelsCompleted is a non-null Boolean that defaults to false.
 */
data class MissionByLevelListResponse(
    @SerializedName("HasAllLevelsCompleted") val hasAllLevelsCompleted: Boolean = false,
    @SerializedName("MissionsByLevel") var missionsByLevel: java.util.ArrayList<MissionsByLevelResponse>? = null
)
