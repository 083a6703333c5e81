/*
 * Declares group and country membership operations as suspend functions. Each takes a single
 * request object and returns a DSResult.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.collectives.DiscoveryGroupRequest
import com.telravio.dsnetworking.requests.collectives.GroupRequest
import com.telravio.dsnetworking.requests.collectives.PositionRequest
import com.telravio.dsnetworking.requests.collectives.ValidateGroupRequest

interface CollectivesRepositoryInterface {

    suspend fun getGroups(request: BaseRequest): DSResult
    suspend fun validateUser(request: ValidateGroupRequest): DSResult
    suspend fun validateGroup(request: DiscoveryGroupRequest): DSResult
    suspend fun addUserToDefaultCountry(request: CountryRequest): DSResult
    /**
     * Takes a PositionRequest, while setTemporalyCountryById below takes a CountryRequest, so
     * callers choose between them by the data they hold.
     */
    suspend fun setTemporalyCountry(request: PositionRequest): DSResult
    suspend fun setTemporalyCountryById(request: CountryRequest): DSResult
    /**
     * Takes the same PositionRequest type as setTemporalyCountry, so one request object can feed
     * both calls.
     */
    suspend fun setDefaultRegistrationCountry(request: PositionRequest): DSResult
    suspend fun removeUser(request: GroupRequest): DSResult

}
