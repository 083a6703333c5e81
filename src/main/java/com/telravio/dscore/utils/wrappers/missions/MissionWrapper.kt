package com.telravio.dscore.utils.wrappers.missions

import com.telravio.dscore.data.mission.request.DSMissionRequest
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.telravio.dsnetworking.requests.missions.MissionRequest

/**
 * Mission Wrapper
 *
 * This class is used to wrap the information regards the mission request
 *
 * @constructor Create empty Mission wrapper
 */
class MissionWrapper: BaseWrapper() {

    /**
     * Callable as MissionWrapper.makeMissionRequest without creating an instance.
     */
    companion object{

        /**
         * Make mission request
         *
         * This function handles the information regards the mission request
         *
         * @param mission request mission information from the notification request
         * @param token secret key identifies the client
         * @return a MissionRequest with the mission ID and the token
         */
        fun makeMissionRequest(mission: DSMissionRequest, token: String): MissionRequest {
            // Only missionID is read from the mission, so each request pairs one mission with one
            // client key.
            return MissionRequest(
                missionId = mission.missionID,
                token = token
            )
        }
    }
}
