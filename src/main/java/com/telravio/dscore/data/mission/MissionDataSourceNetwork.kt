/*
 * Maps mission operations onto calls of the shared DSManagerNetwork instance and returns each
 * DSResult unchanged. Calls about one mission build their request from a DSMissionRequest and the
 * token through the static MissionWrapper.makeMissionRequest. Calls that need only the token use
 * makeBaseRequest on a MissionWrapper instance created for that call.
 */
package com.telravio.dscore.data.mission

import android.content.Context

import com.telravio.dscore.data.mission.request.DSMissionRequest
import com.telravio.dscore.interfaces.missions.MissionDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.missions.MissionWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class MissionDataSourceNetwork(context: Context): MissionDatasourceNetworkI {

    private val missionDaoNetwork = DSManagerNetwork.getInstance(context)

    /**
     * The DSMissionRequest carries missionID, which stays -1 unless the caller sets it.
     */
    override suspend fun addUserToMission(request: DSMissionRequest, token: String): DSResult =
        missionDaoNetwork.callAddUserToMission(MissionWrapper.makeMissionRequest(request, token))

    /**
     * The wrapper instance is built per call and not kept between calls.
     */
    override suspend fun callGetAllMissionsByApk(token: String): DSResult =
        missionDaoNetwork.callGetAllMissionsByApk(MissionWrapper().makeBaseRequest(token))

    override suspend fun getMissionsLevelHistory(token: String): DSResult =
        missionDaoNetwork.callMissionsLevelHistory(MissionWrapper().makeBaseRequest(token))

    override suspend fun getCurrentMissionsHomeByApk(token: String): DSResult =
        missionDaoNetwork.callGetCurrentMissionsHomeByApk(MissionWrapper().makeBaseRequest(token))

    override suspend fun getMissionDetail(request: DSMissionRequest, token: String): DSResult =
        missionDaoNetwork.callMissionDetail(MissionWrapper.makeMissionRequest(request, token))
}
