/*
 * Declares the collectives calls at the use-case level. The signatures mirror
 * CollectivesDatasourceNetworkI without the token, so an implementation has to supply the token
 * when it forwards a call.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.collectives.requests.DSCountryRequest
import com.telravio.dscore.data.collectives.requests.DSDiscoveryGroupRequest
import com.telravio.dscore.data.collectives.requests.DSGroupRequest
import com.telravio.dscore.data.collectives.requests.DSPositionRequest
import com.telravio.dscore.data.collectives.requests.DSValidateGroupRequest
import com.telravio.dsnetworking.enums.DSResult

interface CollectivesUseCasesRepository {

    suspend fun getGroups(): DSResult

    /**
     * This is the collectives DSCountryRequest, which is also used by setTemporalyCountryById.
     */
    suspend fun addUserToDefaultCountry(request: DSCountryRequest): DSResult

    suspend fun removeUser(request: DSGroupRequest): DSResult

    suspend fun validateUser(request: DSValidateGroupRequest): DSResult

    suspend fun validateGroup(request: DSDiscoveryGroupRequest): DSResult

    /**
     * Both country setters below take a DSPositionRequest.
     */
    suspend fun setDefaultRegistrationCountry(request: DSPositionRequest): DSResult

    suspend fun setTemporalyCountry(request: DSPositionRequest): DSResult

    suspend fun setTemporalyCountryById(request: DSCountryRequest): DSResult
}
