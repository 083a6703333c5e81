/*
 * Declares mission operations as suspend functions returning DSResult, so they must be called from
 * a coroutine.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.missions.MissionRequest

interface MissionsRepositoryInterface {
    suspend fun callGetAllMissionsByApk(request: BaseRequest): DSResult
    suspend fun getCurrentMissionsHomeByApk(request: BaseRequest): DSResult
    suspend fun callMissionsLevelHistory(request: BaseRequest): DSResult
    /**
     * This call and getMissionDetail take a MissionRequest, whereas the three listing calls above
     * take a plain BaseRequest.
     */
    suspend fun addUserToMission(request: MissionRequest): DSResult
    suspend fun getMissionDetail(request: MissionRequest): DSResult
}
