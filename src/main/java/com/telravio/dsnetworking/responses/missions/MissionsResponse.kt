package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

/**
 * Response keys are Pascal case. The per-level list arrives under "MissionsByLevel".
 */
data class MissionsResponse (
    @SerializedName("CurrentLevelId")      var currentLevelId: Int? = null,
    @SerializedName("CurrentLevel")        var currentLevel: String? = null,
    @SerializedName("TotalMissions")       var totalMissions: Int? = null,
    @SerializedName("CompletedMissions")   var completedMissions: Int? = null,
    @SerializedName("TotalReward")         var totalReward: Int? = null,
    @SerializedName("MissionsByLevel")     var Missions: ArrayList<MissionsByLevelResponse>? = null
)
