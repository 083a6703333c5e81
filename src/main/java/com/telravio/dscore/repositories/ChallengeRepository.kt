/*
 * Serves challenge reads and actions by forwarding each call to the network data source with the
 * current user session's token. Every method switches to the IO dispatcher, reads the session
 * through UserFactory.repository and returns the network result unchanged. If either the
 * repository or the session is null, the call never reaches the network and returns
 * DS_UNHANDLED_ERROR, so a session must exist before these methods return real data.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.challenge.request.DSUnlockChallengeRequest
import com.telravio.dscore.data.metric.request.DSSubscribeChallengeRequest
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.challenge.ChallengeDataSourceDbI
import com.telravio.dscore.interfaces.challenge.ChallengeDataSourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.ChallengeUseCasesRepository
import com.telravio.dsnetworking.enums.DSErrors
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChallengeRepository(
    private val dbChallengeDataSource: ChallengeDataSourceDbI,
    private val networkChallengeDataSource: ChallengeDataSourceNetworkI
) : ChallengeUseCasesRepository {

    /**
     * timeOffset is passed through untouched; the session lookup also runs inside the IO context.
     */
    override suspend fun getChallengePayd(timeOffset: Int): DSResult = withContext(Dispatchers.IO) {
        // The labeled return exits withContext with the network result, so the error below is
        // reached only when the session chain yields null.
        UserFactory.repository?.getUserSession()?.let { session ->
            return@withContext networkChallengeDataSource.getChallengePayd(timeOffset, session.tokenCode)
        }
        // A missing session reports the same generic error code that all four methods use.
        DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
    }

    override suspend fun getList(): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { session ->
            return@withContext networkChallengeDataSource.getChallenges(session.tokenCode)
        }
        DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
    }

    override suspend fun addUserToChallenge(request: DSSubscribeChallengeRequest): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { session ->
            return@withContext networkChallengeDataSource.addUserToChallenge(request, session.tokenCode)
        }
        DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
    }

    override suspend fun unlockChallenge(request: DSUnlockChallengeRequest): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { session ->
            return@withContext networkChallengeDataSource.unlockChallenge(request, session.tokenCode)
        }
        DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
    }

}
