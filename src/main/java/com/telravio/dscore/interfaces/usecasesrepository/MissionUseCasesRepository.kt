/*
 * Declares the mission calls at the use-case level, with no token argument. The calls without a
 * request object take no parameters at all.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.mission.request.DSMissionRequest
import com.telravio.dsnetworking.enums.DSResult

interface MissionUseCasesRepository {

    suspend fun getAllMissionsByApk(): DSResult

    suspend fun getCurrentMissionsHomeByApk(): DSResult

    suspend fun getMissionDetail(request: DSMissionRequest): DSResult

    suspend fun addUserToMission(request: DSMissionRequest): DSResult

    suspend fun getMissionsLevelHistory(): DSResult

}
