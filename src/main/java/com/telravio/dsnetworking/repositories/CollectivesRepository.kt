/*
 * Wraps the server's Collectives endpoints in suspend functions that each switch to
 * Dispatchers.IO, so callers need not leave the main thread themselves. Every method follows one
 * path: build the endpoint URL from server, send the request through Connector, then on
 * DSResult.Success parse the returned text with Gson into a typed response and wrap it in a new
 * Success. getGroups uses a GET with a token header, and the others POST the request serialized as
 * JSON. DSResult.Error values pass through untouched. The object holds no state of its own, so its
 * methods impose no call order.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.CollectivesRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.collectives.DiscoveryGroupRequest
import com.telravio.dsnetworking.requests.collectives.GroupRequest
import com.telravio.dsnetworking.requests.collectives.PositionRequest
import com.telravio.dsnetworking.requests.collectives.ValidateGroupRequest
import com.telravio.dsnetworking.responses.account.BaseResponse
import com.telravio.dsnetworking.responses.collectives.GroupResponse
import com.telravio.dsnetworking.responses.commons.CountryResponse
import com.telravio.dsnetworking.responses.commons.StateResponse
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Callers always get a DSResult back, but a Success payload is the typed response only when
 * parsing works. Otherwise it is the raw data from Connector, so check the payload type before
 * casting.
 */
object CollectivesRepository : CollectivesRepositoryInterface {

    /**
     * This GET is the only call here given a header map, holding request.token under the TOKEN
     * key. The map's nullable value type lets a null token reach Connector.
     */
    override suspend fun getGroups(request: BaseRequest): DSResult = withContext(Dispatchers.IO) {
        val headers = hashMapOf<String, String?>(Pair(TOKEN, request.token))
        return@withContext when (val response = Connector.callGet("$server/Collectives/GetGroups", headers)) {
            is DSResult.Success -> {
                try {
                    // The safe cast turns non-String data into null, and Gson returns null for
                    // null input. Such a reply therefore becomes Success(null) instead of reaching
                    // the catch.
                    val tempResponse = Gson().fromJson(response.data as? String, GroupResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    // Malformed JSON makes fromJson throw. The original Success, still holding the
                    // unparsed data, is returned in place of a GroupResponse.
                    response
                }
            }
            is DSResult.Error -> {
                // Errors from Connector are forwarded as they are, with no parsing attempted.
                response
            }
        }
    }

    /**
     * Takes a CountryRequest and parses the reply as CountryResponse. setTemporalyCountry instead
     * takes a PositionRequest and yields a StateResponse.
     */
    override suspend fun setTemporalyCountryById(request: CountryRequest): DSResult = withContext(Dispatchers.IO) {
        // The request is serialized to JSON and passed as the body of callPost.
        return@withContext when (val response = Connector.callPost("$server/Collectives/SetTempCountryById", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, CountryResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

    /**
     * Posts a PositionRequest to SetTempCountry and expects a StateResponse. It follows the same
     * parse-or-fallback rules as getGroups.
     */
    override suspend fun setTemporalyCountry(request: PositionRequest): DSResult = withContext(Dispatchers.IO) {
        return@withContext when (val response = Connector.callPost("$server/Collectives/SetTempCountry", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, StateResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

    /**
     * Uses the same request and reply types as setTemporalyCountry and differs only in the
     * endpoint path.
     */
    override suspend fun setDefaultRegistrationCountry(request: PositionRequest): DSResult = withContext(Dispatchers.IO) {
        return@withContext when (val response = Connector.callPost("$server/Collectives/SetDefaultRegistrationCountry", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, StateResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

    /**
     * Parses into BaseResponse, the generic reply type also used by removeUser and validateUser.
     */
    override suspend fun addUserToDefaultCountry(request: CountryRequest): DSResult = withContext(Dispatchers.IO) {
        return@withContext when (val response = Connector.callPost("$server/Collectives/AddUserToDefaultCountry", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, BaseResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

    /**
     * Reuses GroupResponse, the same parse target as getGroups, but sends a DiscoveryGroupRequest
     * as the POST body rather than a token header.
     */
    override suspend fun validateGroup(request: DiscoveryGroupRequest): DSResult = withContext(Dispatchers.IO) {
        return@withContext when (val response = Connector.callPost("$server/Collectives/ValidateGroup", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, GroupResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

    /**
     * Unlike getGroups, no header map is passed here; the call carries only the serialized
     * GroupRequest body.
     */
    override suspend fun removeUser(request: GroupRequest): DSResult = withContext(Dispatchers.IO) {
        return@withContext when (val response = Connector.callPost("$server/Collectives/RemoveUser", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, BaseResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

    /**
     * Like removeUser, this expects a BaseResponse. If the body is not valid JSON, the caller
     * still receives a Success, one that wraps the raw data instead.
     */
    override suspend fun validateUser(request: ValidateGroupRequest): DSResult = withContext(Dispatchers.IO) {
        return@withContext when (val response = Connector.callPost("$server/Collectives/ValidateUser", body = Gson().toJson(request))) {
            is DSResult.Success -> {
                try {
                    val tempResponse = Gson().fromJson(response.data as? String, BaseResponse::class.java)
                    DSResult.Success(tempResponse)
                } catch (e: Exception) {
                    response
                }
            }
            is DSResult.Error -> {
                response
            }
        }
    }

}
