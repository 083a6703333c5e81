/*
 * Declares shared lookups and validations as suspend functions returning DSResult, with several
 * calls taking only a plain BaseRequest.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.commons.ValidateChallengeRequest
import com.telravio.dsnetworking.requests.commons.ValidateUserAutowinRequest

interface CommonRepositoryInterface {
    suspend fun getChallengeByApk(request: BaseRequest): DSResult
    suspend fun getUserChallenges(request: BaseRequest): DSResult
    /**
     * Takes the token as a separate String argument beside the request, as
     * validateUserChallengeByApk does.
     */
    suspend fun validateUserAutowin(request: ValidateUserAutowinRequest,token: String): DSResult
    suspend fun validateUserChallengeByApk(request: ValidateChallengeRequest,token: String): DSResult
    suspend fun getCountries(request: BaseRequest): DSResult
    suspend fun getStates(request: BaseRequest): DSResult
    /**
     * Reuses CountryRequest from the collectives package, whereas getStates takes a plain
     * BaseRequest.
     */
    suspend fun getStatesFromCountry(request: CountryRequest): DSResult
}
