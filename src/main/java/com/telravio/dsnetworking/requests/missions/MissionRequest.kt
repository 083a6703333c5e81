/*
 * Request body that names one mission by its id, along with the auth token.
 */
package com.telravio.dsnetworking.requests.missions

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * missionId defaults to -1 when the caller gives no id.
 */
data class MissionRequest(
    @SerializedName("MissionId") var missionId: Int = -1,
    override var token: String
) : BaseRequestInterface
