/*
 * Declares the challenge calls at the use-case level. The requests match
 * ChallengeDataSourceNetworkI but there is no token parameter, so an implementation that forwards
 * to that contract must get the token itself.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.challenge.request.DSUnlockChallengeRequest
import com.telravio.dscore.data.metric.request.DSSubscribeChallengeRequest
import com.telravio.dsnetworking.enums.DSResult

interface ChallengeUseCasesRepository {

    suspend fun getList(): DSResult

    suspend fun addUserToChallenge(request: DSSubscribeChallengeRequest): DSResult

    suspend fun getChallengePayd(timeOffset: Int): DSResult

    suspend fun unlockChallenge(request: DSUnlockChallengeRequest): DSResult

}
