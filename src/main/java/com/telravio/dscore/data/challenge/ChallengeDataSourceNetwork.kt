/*
 * Sends challenge calls for the core data layer to the networking manager. Each suspend method
 * takes a bearer token plus optional input, builds a request object around it, and returns the
 * manager's DSResult unchanged. Plain calls wrap the token in BaseRequest, and calls with a
 * payload let ChallengeWrapper fold the payload and token into one request. No state is kept
 * besides the manager reference, so the methods can be called in any order.
 */
package com.telravio.dscore.data.challenge

import android.content.Context
import com.telravio.dscore.data.challenge.request.DSUnlockChallengeRequest
import com.telravio.dscore.data.metric.request.DSSubscribeChallengeRequest
import com.telravio.dscore.interfaces.challenge.ChallengeDataSourceNetworkI
import com.telravio.dscore.utils.wrappers.challenge.ChallengeWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest

class ChallengeDataSourceNetwork(
    context: Context
) : ChallengeDataSourceNetworkI {

    /**
     * Fetched once, when the object is built, from the context given to the constructor, and
     * shared by every method below.
     */
    private val userDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun getChallengePayd(timeOffset: Int, token: String): DSResult {
        // Only the token goes into BaseRequest; timeOffset is passed to the manager as its own
        // argument.
        return userDaoNetwork.callChallengesPayd(timeOffset, BaseRequest(token))
    }

    override suspend fun getChallenges(token: String): DSResult {
        return userDaoNetwork.callChallenges(BaseRequest(token))
    }

    override suspend fun unlockChallenge(
        request: DSUnlockChallengeRequest,
        token: String
    ): DSResult {
        // The mapper takes both the code/mail pair and the token, so the token travels inside the
        // mapped request and not as a separate argument.
        return userDaoNetwork.callUnlockChallenge(
            ChallengeWrapper.mapToUnlockChallengeRequest(
                request,
                token
            )
        )
    }

    override suspend fun addUserToChallenge(
        request: DSSubscribeChallengeRequest,
        token: String
    ): DSResult {
        // Uses mapToUnlockSubscribeChallengeRequest, which also receives the token and merges it
        // into the outgoing request.
        return userDaoNetwork.callAddUserToChallenge(
            ChallengeWrapper.mapToUnlockSubscribeChallengeRequest(
                request,
                token
            )
        )
    }
}
