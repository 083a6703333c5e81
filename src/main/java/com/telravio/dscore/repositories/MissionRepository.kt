/*
 * Fetches and updates mission data over the network on the IO dispatcher. Each method first looks
 * up the shared user repository from UserFactory and then its current session, returning a
 * generated error result if either is null, and otherwise passes the session's token code to the
 * matching call on the network data source. On success the payload is printed to standard output,
 * and the network result is returned unchanged whether it succeeded or failed.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.mission.request.DSMissionRequest
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.missions.MissionDatasourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.MissionUseCasesRepository
import com.telravio.dscore.utils.generateResultError
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The only state held here is the injected network data source; the user repository and session
 * are looked up again on every call rather than cached.
 */
class MissionRepository(
    private val networkMissionDataSource: MissionDatasourceNetworkI
) : MissionUseCasesRepository {

    override suspend fun addUserToMission(request: DSMissionRequest): DSResult =
        withContext(Dispatchers.IO) {
            // The two null checks run in this order, so a missing repository returns the error
            // before any session lookup, and no network request is made in either case.
            val dsCoreRepository = UserFactory.repository ?: return@withContext generateResultError()
            val session = dsCoreRepository.getUserSession() ?: return@withContext generateResultError()
            // The request object is forwarded as is; only the token code is taken from the
            // session.
            val response = networkMissionDataSource.addUserToMission(request, session.tokenCode)
            if (response is DSResult.Success) {
                print(response.data.toString())
            }
            response
        }

    override suspend fun getCurrentMissionsHomeByApk(): DSResult =
        withContext(Dispatchers.IO) {
            val dsCoreRepository = UserFactory.repository ?: return@withContext generateResultError()
            val session = dsCoreRepository.getUserSession() ?: return@withContext generateResultError()
            val response = networkMissionDataSource.getCurrentMissionsHomeByApk(session.tokenCode)
            if (response is DSResult.Success) {
                print(response.data.toString())
            }
            response
        }

    override suspend fun getAllMissionsByApk(): DSResult =
        withContext(Dispatchers.IO) {
            val dsCoreRepository = UserFactory.repository ?: return@withContext generateResultError()
            val session = dsCoreRepository.getUserSession() ?: return@withContext generateResultError()
            // Unlike the other methods, this one calls callGetAllMissionsByApk on the data source.
            val response = networkMissionDataSource.callGetAllMissionsByApk(session.tokenCode)
            if (response is DSResult.Success) {
                print(response.data.toString())
            }
            response
        }

    override suspend fun getMissionsLevelHistory(): DSResult =
        withContext(Dispatchers.IO) {
            val dsCoreRepository = UserFactory.repository ?: return@withContext generateResultError()
            val session = dsCoreRepository.getUserSession() ?: return@withContext generateResultError()
            val response = networkMissionDataSource.getMissionsLevelHistory(session.tokenCode)
            if (response is DSResult.Success) {
                print(response.data.toString())
            }
            response
        }

    override suspend fun getMissionDetail(request: DSMissionRequest): DSResult =
        withContext(Dispatchers.IO) {
            val dsCoreRepository = UserFactory.repository ?: return@withContext generateResultError()
            val session = dsCoreRepository.getUserSession() ?: return@withContext generateResultError()
            val response = networkMissionDataSource.getMissionDetail(request, session.tokenCode)
            if (response is DSResult.Success) {
                print(response.data.toString())
            }
            response
        }

}
