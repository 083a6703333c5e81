/*
 * Declares the shared network lookups, such as challenges, countries, states and validations. Each
 * call suspends, takes the session token as a separate argument, and returns an untyped DSResult.
 */
package com.telravio.dscore.interfaces.challenge

import com.telravio.dscore.data.common.request.DSCountryRequest
import com.telravio.dscore.data.common.request.DSValidationUserAutowinRequest
import com.telravio.dscore.data.common.request.DSValidationUserChallengeRequest
import com.telravio.dsnetworking.enums.DSResult

interface CommonDataSourceNetworkI {

    suspend fun getChallengeByApk(token: String): DSResult

    suspend fun getUserChallenges(token: String): DSResult

    suspend fun getCountries(token: String): DSResult

    suspend fun getStates(token: String): DSResult

    /**
     * The request type is the DSCountryRequest from the common request package, not the one from
     * the collectives package.
     */
    suspend fun getStatesFromCountry(request: DSCountryRequest, token: String): DSResult

    /**
     * The same name and signature also appear on ChallengeDataSourceNetworkI, so one class could
     * implement both.
     */
    suspend fun getChallengePayd(timeOffset: Int, token: String): DSResult

    suspend fun validateUserChallengeByApk(request: DSValidationUserChallengeRequest, token: String): DSResult

    suspend fun validateUserAutowin(request: DSValidationUserAutowinRequest, token: String): DSResult

}
