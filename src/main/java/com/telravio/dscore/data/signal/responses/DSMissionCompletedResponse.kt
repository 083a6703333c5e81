/*
 * Holds the id of a completed mission, which Gson reads from the JSON key d.
 */
package com.telravio.dscore.data.signal.responses

import com.google.gson.annotations.SerializedName

data class DSMissionCompletedResponse(
    @SerializedName("d")
    val missionId: Int
)
