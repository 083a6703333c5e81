/*
 * Declares the network calls for missions. Each call suspends, takes the token separately, and
 * returns a DSResult.
 */
package com.telravio.dscore.interfaces.missions

import com.telravio.dscore.data.mission.request.DSMissionRequest
import com.telravio.dsnetworking.enums.DSResult

interface MissionDatasourceNetworkI {

    /**
     * Joining a mission and reading its detail both take DSMissionRequest.
     */
    suspend fun addUserToMission(request: DSMissionRequest, token: String): DSResult

    suspend fun callGetAllMissionsByApk(token: String): DSResult

    suspend fun getCurrentMissionsHomeByApk(token: String): DSResult

    suspend fun getMissionDetail(request: DSMissionRequest, token: String): DSResult

    suspend fun getMissionsLevelHistory(token: String): DSResult

}
