/*
 * Declares the network calls for groups and country membership. Each call suspends, takes the
 * token as a separate argument, and returns a DSResult. All request types come from the
 * collectives request package.
 */
package com.telravio.dscore.interfaces.trips

import com.telravio.dscore.data.collectives.requests.DSCountryRequest
import com.telravio.dscore.data.collectives.requests.DSDiscoveryGroupRequest
import com.telravio.dscore.data.collectives.requests.DSGroupRequest
import com.telravio.dscore.data.collectives.requests.DSPositionRequest
import com.telravio.dscore.data.collectives.requests.DSValidateGroupRequest
import com.telravio.dsnetworking.enums.DSResult

interface CollectivesDatasourceNetworkI {

    suspend fun getGroups(token: String): DSResult

    /**
     * This DSCountryRequest comes from the collectives package and is a different type from the
     * common one.
     */
    suspend fun addUserToDefaultCountry(request: DSCountryRequest, token: String): DSResult

    suspend fun removeUser(request: DSGroupRequest, token: String): DSResult

    suspend fun validateUser(request: DSValidateGroupRequest, token: String): DSResult

    suspend fun validateGroup(request: DSDiscoveryGroupRequest, token: String): DSResult

    /**
     * The default registration country and the temporary country both take a DSPositionRequest.
     */
    suspend fun setDefaultRegistrationCountry(request: DSPositionRequest, token: String): DSResult

    suspend fun setTemporalyCountry(request: DSPositionRequest, token: String): DSResult

    /**
     * This sets the temporary country from a DSCountryRequest instead of a position.
     */
    suspend fun setTemporalyCountryById(request: DSCountryRequest, token: String): DSResult
}
