package com.telravio.dsnetworking.responses.missions

import com.google.gson.annotations.SerializedName

/**
 * Response keys are Pascal case. "Level" and "Known" are plain strings.
 */
class MissionDetailResponse (
    @SerializedName("MissionId")         val missionId: Int? = null,
    @SerializedName("Progress")          val progress: Int? = null,
    @SerializedName("Title")             val title: String? = null,
    @SerializedName("Description")       val description: String? = null,
    @SerializedName("Tip")               val tip: String? = null,
    @SerializedName("Milestone")         val milestone: String? = null,
    @SerializedName("Known")             val known: String? = null,    // flat string, not array
    @SerializedName("Forgot")            val forgot: String? = null,
    @SerializedName("Reflection")        val reflection: String? = null,
    @SerializedName("StatusId")          val statusId: Int? = null,
    @SerializedName("MissionHeaderUrl")  val missionHeaderUrl: String? = null,
    @SerializedName("Level")             val level: String? = null     // flat string, not array
)
