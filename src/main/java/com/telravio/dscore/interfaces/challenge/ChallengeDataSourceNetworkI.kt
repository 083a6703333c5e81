/*
 * Declares the network calls for challenges. Each call suspends and returns a DSResult, and each
 * takes the session token as its own argument rather than inside a request object. Results are not
 * typed here, so callers inspect the DSResult to get data or errors.
 */
package com.telravio.dscore.interfaces.challenge

import com.telravio.dscore.data.challenge.request.DSUnlockChallengeRequest
import com.telravio.dscore.data.metric.request.DSSubscribeChallengeRequest
import com.telravio.dsnetworking.enums.DSResult

interface ChallengeDataSourceNetworkI {

    suspend fun getChallenges(token: String): DSResult

    suspend fun addUserToChallenge(request: DSSubscribeChallengeRequest, token: String): DSResult

    /**
     * timeOffset is passed as a plain Int next to the token.
     */
    suspend fun getChallengePayd(timeOffset: Int, token: String): DSResult

    suspend fun unlockChallenge(request: DSUnlockChallengeRequest, token: String): DSResult

}
