/*
 * Sends group and country membership calls for collectives to the networking manager. Each suspend
 * method uses CollectivesWrapper to turn its payload and the token into a request, then returns
 * the manager's DSResult. Requests that carry a country id use makeCountryRequest, and
 * position-based requests use makePositionRequest, so setTemporalyCountry and
 * setDefaultRegistrationCountry build the same kind of request and differ only in the endpoint
 * they call. DSCountryRequest here comes from the collectives requests package, not the common
 * one. The only state is the manager reference.
 */
package com.telravio.dscore.data.collectives

import android.content.Context
import com.telravio.dscore.data.collectives.requests.DSCountryRequest
import com.telravio.dscore.data.collectives.requests.DSDiscoveryGroupRequest
import com.telravio.dscore.data.collectives.requests.DSGroupRequest
import com.telravio.dscore.data.collectives.requests.DSPositionRequest
import com.telravio.dscore.data.collectives.requests.DSValidateGroupRequest
import com.telravio.dscore.interfaces.trips.CollectivesDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.collectives.CollectivesWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class CollectivesDataSourceNetwork(context: Context) : CollectivesDatasourceNetworkI {
    
    /**
     * Taken from DSManagerNetwork.getInstance when the instance is built; all methods call through
     * it.
     */
    private val collectivesDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun setTemporalyCountryById(
        request: DSCountryRequest,
        token: String
    ): DSResult {
        // The country id and token are packed together by makeCountryRequest, just as in
        // addUserToDefaultCountry.
        return collectivesDaoNetwork.callSetTemporalyCountryById(CollectivesWrapper.makeCountryRequest(request,token))
    }

    override suspend fun setTemporalyCountry(request: DSPositionRequest, token: String): DSResult {
        return collectivesDaoNetwork.callSetTemporalyCountry(CollectivesWrapper.makePositionRequest(request,token))
    }

    override suspend fun setDefaultRegistrationCountry(request: DSPositionRequest,token: String): DSResult {
        // Builds the same position request as setTemporalyCountry; only the manager endpoint
        // differs.
        return collectivesDaoNetwork.callSetDefaultRegistrationCountry(CollectivesWrapper.makePositionRequest(request,token))
    }

    override suspend fun addUserToDefaultCountry(request: DSCountryRequest,token: String): DSResult {
        return collectivesDaoNetwork.callAddUserToDefaultCountry(CollectivesWrapper.makeCountryRequest(request,token))
    }

    override suspend fun validateGroup(
        request: DSDiscoveryGroupRequest,
        token: String
    ): DSResult {
        return collectivesDaoNetwork.callValidateGroup(CollectivesWrapper.makeDiscoveryGroupRequest(request,token))
    }

    override suspend fun removeUser(request: DSGroupRequest, token: String): DSResult {
        return collectivesDaoNetwork.callRemoveUser(CollectivesWrapper.makeGroupRequest(request,token))
    }

    override suspend fun validateUser(request: DSValidateGroupRequest, token: String): DSResult {
        // makeValidateGroupRequest receives the key and group id together with the token.
        return collectivesDaoNetwork.callValidateUser(CollectivesWrapper.makeValidateGroupRequest(request,token))
    }

    override suspend fun getGroups(token: String): DSResult {
        // makeBaseRequest is called on a fresh CollectivesWrapper instance, while every other call
        // here uses the class itself.
        return collectivesDaoNetwork.callGetGroups(CollectivesWrapper().makeBaseRequest(token))
    }
}
