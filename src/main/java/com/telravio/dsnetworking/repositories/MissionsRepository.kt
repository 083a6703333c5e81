/*
 * Wraps the server's mission endpoints in suspend functions that each return a DSResult. Every
 * call builds a parameter map holding the request token and passes the URL and maps to Connector.
 * On success, it uses getKey with the "Data" key and Gson to turn the reply string into a typed
 * response object. Parsing failures are not reported as errors: the untouched Success from
 * Connector is returned instead. Errors from Connector pass through unchanged, and no state is
 * kept between calls.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.MissionsRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.missions.MissionRequest
import com.telravio.dsnetworking.responses.missions.LevelHistoryResponse
import com.telravio.dsnetworking.responses.missions.MissionByLevelListResponse
import com.telravio.dsnetworking.responses.missions.MissionDetailResponse
import com.telravio.dsnetworking.responses.missions.MissionsResponse
import com.telravio.dsnetworking.utils.MISSION_ID
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton implementation of MissionsRepositoryInterface with no fields of its own.
 */
object MissionsRepository: MissionsRepositoryInterface {

    /**
     * Fetches all missions; the part returned by getKey for "Data" is parsed into a
     * MissionsResponse.
     */
    override suspend fun callGetAllMissionsByApk(request: BaseRequest): DSResult =
        withContext(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[TOKEN] = request.token
            // This when is the value of the withContext block, so it must cover every DSResult
            // case; a new DSResult subtype would need its own branch here.
            when (val result = Connector.callGet(server + "/Missions/GetAllMissionsByApk/", params)) {
                is DSResult.Success -> {
                    try {
                        val gson = Gson()
                        // The cast throws if data is not a String; that exception, like any
                        // failure in getKey or Gson, is caught below.
                        val json = getKey(result.data as String, "Data")
                        val value = gson.fromJson(json, MissionsResponse::class.java)
                        DSResult.Success(value)
                    } catch (e: Exception) {
                        // Falls back to the raw Success, so a Success from this method may carry
                        // Connector's unparsed data rather than a MissionsResponse.
                        result
                    }
                }
                is DSResult.Error -> result
            }
        }

    /**
     * Same flow as the call above, with the "Data" part parsed into a LevelHistoryResponse.
     */
    override suspend fun callMissionsLevelHistory(request: BaseRequest): DSResult =
        withContext(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[TOKEN] = request.token
            when (val result = Connector.callGet(server + "/Missions/GetLevelHistory/", params)) {
                is DSResult.Success -> {
                    try {
                        val gson = Gson()
                        val json = getKey(result.data as String, "Data")
                        val value = gson.fromJson(json, LevelHistoryResponse::class.java)
                        DSResult.Success(value)
                    } catch (e: Exception) {
                        result
                    }
                }
                is DSResult.Error -> result
            }
        }

    /**
     * Same flow again, with the "Data" part parsed into a MissionByLevelListResponse.
     */
    override suspend fun getCurrentMissionsHomeByApk(request: BaseRequest): DSResult =
        withContext(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[TOKEN] = request.token
            when (val result = Connector.callGet(server + "/Missions/GetCurrentMissionsByApk/", params)) {
                is DSResult.Success -> {
                    try {
                        val gson = Gson()
                        val json = getKey(result.data as String, "Data")
                        val value = gson.fromJson(json, MissionByLevelListResponse::class.java)
                        DSResult.Success(value)
                    } catch (e: Exception) {
                        result
                    }
                }
                is DSResult.Error -> result
            }
        }

    /**
     * Unlike the token-only calls, this one passes the mission id in a second map given to
     * Connector as its third argument, apart from the token map.
     */
    override suspend fun getMissionDetail(request: MissionRequest): DSResult =
        withContext(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[TOKEN] = request.token

            val paramsInBody = HashMap<String, Any>()
            paramsInBody[MISSION_ID] = request.missionId

            // For a missionId of 7, params holds the token under TOKEN and paramsInBody holds 7
            // under MISSION_ID.
            when (val result = Connector.callGet(server + "/Missions/Details", params, paramsInBody)) {
                is DSResult.Success -> {
                    try {
                        val gson = Gson()
                        val json = getKey(result.data as String, "Data")
                        val value = gson.fromJson(json, MissionDetailResponse::class.java)
                        DSResult.Success(value)
                    } catch (e: Exception) {
                        result
                    }
                }
                is DSResult.Error -> result
            }
        }

    /**
     * Posts the token and mission id; the reply is never parsed, so a Success keeps Connector's
     * raw data as it came.
     */
    override suspend fun addUserToMission(request: MissionRequest): DSResult =
        withContext(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            params[TOKEN] = request.token

            val paramsInBody = HashMap<String, Any>()
            paramsInBody[MISSION_ID] = request.missionId

            when (val result = Connector.callPost(server + "/Missions/AddUser", params, paramsInBody)) {
                is DSResult.Success -> {
                    try {
                        // Writes the raw reply to standard output before the same result is
                        // returned.
                        print(result.data.toString())
                        result
                    } catch (e: Exception) {
                        result
                    }
                }
                is DSResult.Error -> result
            }
        }
}
