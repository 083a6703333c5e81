/*
 * Declares the common lookups at the use-case level, without a token argument, so any
 * implementation that forwards to CommonDataSourceNetworkI must add the token.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.common.request.DSCountryRequest
import com.telravio.dscore.data.common.request.DSValidationUserAutowinRequest
import com.telravio.dscore.data.common.request.DSValidationUserChallengeRequest
import com.telravio.dsnetworking.enums.DSResult

interface CommonUseCasesRepository {

    suspend fun getChallenges(): DSResult

    suspend fun getUserChallenges(): DSResult

    suspend fun getCountries(): DSResult

    suspend fun getStates(): DSResult

    /**
     * Takes the same common DSCountryRequest type as getStatesFromCountry on the network contract.
     */
    suspend fun getStatesById(request: DSCountryRequest): DSResult

    suspend fun getChallengePayd(timeOffset: Int): DSResult

    suspend fun validateUserChallengeByApk(request: DSValidationUserChallengeRequest): DSResult

    suspend fun validateUserAutowin(request: DSValidationUserAutowinRequest): DSResult

}
