/*
 * Gson model for one level's entry, which MissionsResponse lists under "MissionsByLevel"; each
 * entry nests its own Mission list.
 */
package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

data class MissionsByLevelResponse (
    @SerializedName("LevelId")            var levelId: Int? = null,
    @SerializedName("CompletedMissions")  var completedMissions: Int? = null,
    @SerializedName("TotalMissions")      var totalMissions: Int? = null,
    @SerializedName("LevelReward")        var levelReward: Int? = null,
    @SerializedName("LevelDescription")   var levelDescription: String? = null,
    @SerializedName("LevelIconUrl")       var levelIconUrl: String? = null,
    @SerializedName("Level")              var Level: String? = null,
    @SerializedName("Missions")           var Missions: ArrayList<Mission>? = null
)
