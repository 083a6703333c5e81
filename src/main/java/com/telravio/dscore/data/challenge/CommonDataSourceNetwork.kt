/*
 * Sends shared lookup and validation calls to the networking manager: countries, states, user
 * challenges, paid challenges and two validation checks. Each method returns the manager's
 * DSResult as is. Token handling takes three forms. Plain lookups wrap the token in BaseRequest.
 * getStatesFromCountry gives the token to CommonWrapper so it ends up inside the mapped request.
 * The two validate methods map only the payload and pass the token to the manager as a separate
 * argument. getChallengePayd makes the same manager call as ChallengeDataSourceNetwork's method of
 * that name.
 */
package com.telravio.dscore.data.challenge

import android.content.Context
import com.telravio.dscore.data.common.request.DSCountryRequest
import com.telravio.dscore.data.common.request.DSValidationUserAutowinRequest
import com.telravio.dscore.data.common.request.DSValidationUserChallengeRequest
import com.telravio.dscore.interfaces.challenge.CommonDataSourceNetworkI
import com.telravio.dscore.utils.wrappers.common.CommonWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest

class CommonDataSourceNetwork(context: Context) : CommonDataSourceNetworkI {
    
    /**
     * Fetched from DSManagerNetwork once per instance; every call in this class goes through it.
     */
    private val commonDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun getCountries(token: String): DSResult {
        return commonDaoNetwork.callCountries(BaseRequest(token))
    }

    override suspend fun getStates(token: String): DSResult {
        return commonDaoNetwork.callStates(BaseRequest(token))
    }

    override suspend fun getStatesFromCountry(request: DSCountryRequest, token: String): DSResult {
        // The token is merged into the mapped country request rather than passed beside it.
        return commonDaoNetwork.callStatesFromCountry(CommonWrapper.mapToCountryRequest(request, token))
    }

    override suspend fun getUserChallenges(token: String): DSResult {
        return commonDaoNetwork.callUserChallenges(BaseRequest(token))
    }

    override suspend fun getChallengeByApk(token: String): DSResult {
        return commonDaoNetwork.callChallengeByApk(BaseRequest(token))
    }

    override suspend fun getChallengePayd(timeOffset: Int, token: String): DSResult {
        return commonDaoNetwork.callChallengesPayd(timeOffset, BaseRequest(token))
    }

    override suspend fun validateUserChallengeByApk(
        request: DSValidationUserChallengeRequest,
        token: String
    ): DSResult {
        // The mapper gets only the request, so the token has to go as the manager's second
        // argument.
        return commonDaoNetwork.callValidateUserChallenge(
            CommonWrapper.mapToValidateUserChallengeRequest(request),
            token
        )
    }

    override suspend fun validateUserAutowin(
        request: DSValidationUserAutowinRequest,
        token: String
    ): DSResult {
        // Follows the same split as validateUserChallengeByApk: the mapped payload and the raw
        // token are passed separately.
        return commonDaoNetwork.callValidateUserAutowin(
            CommonWrapper.mapToValidateUserAutowinRequest(request),
            token
        )
    }
}
