/*
 * Wraps a fixed set of server endpoints as suspend calls that each return a DSResult. Each method
 * builds a header map with the caller's token, sends a GET or POST through Connector to a path
 * appended to server, and turns a successful raw body into a typed object with Gson. Error results
 * pass through untouched. If parsing throws, the method returns the original Success, which still
 * holds the raw body. So a Success may carry either a parsed object or the raw string, and callers
 * must check the type.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.CommonRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.commons.ValidateChallengeRequest
import com.telravio.dsnetworking.requests.commons.ValidateUserAutowinRequest
import com.telravio.dsnetworking.responses.account.BaseResponse
import com.telravio.dsnetworking.responses.commons.ChallengeDataResponse
import com.telravio.dsnetworking.responses.commons.CountryListResponse
import com.telravio.dsnetworking.responses.commons.StateListResponse
import com.telravio.dsnetworking.responses.commons.UserChallengesDataResponse
import com.telravio.dsnetworking.utils.COUNTRY_ID
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A stateless singleton: every call builds its own headers, parameters and Gson instance, so calls
 * do not share mutable state and can run concurrently.
 */
object CommonRepository: CommonRepositoryInterface {

    /**
     * withContext(Dispatchers.IO) keeps the network call and the JSON parsing off the caller's
     * dispatcher, so this can be called from a main-thread coroutine.
     */
    override suspend fun getCountries(request: BaseRequest) = withContext(Dispatchers.IO) {
        val headersMap = hashMapOf(TOKEN to request.token)

        val result = Connector.callGet(server.plus("/Common/Countries"), headersMap)

        return@withContext when (result) {
            is DSResult.Success -> try {
                // If data is not a String, the safe cast gives null, and Gson returns null for
                // null input, so this yields Success(null) rather than an exception.
                val response = Gson().fromJson(result.data as? String, CountryListResponse::class.java)
                DSResult.Success(response)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }

    override suspend fun getStates(request: BaseRequest) = withContext(Dispatchers.IO) {
        val headersMap = hashMapOf(TOKEN to request.token)
        val result = Connector.callGet(server.plus("/Common/States"), headersMap)

        // Only Success is reparsed; an Error is returned as the same instance.
        return@withContext when (result) {
            is DSResult.Success -> try {
                val response = Gson().fromJson(result.data as? String, StateListResponse::class.java)
                DSResult.Success(response)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }

    override suspend fun getStatesFromCountry(request: CountryRequest) = withContext(Dispatchers.IO) {
        val headersMap = hashMapOf(TOKEN to request.token)

        // Unlike the other GET calls, this one sends the country id to Connector as a separate
        // parameters map next to the token header.
        val parametersMap = hashMapOf(COUNTRY_ID to request.countryId)

        val result = Connector.callGet(server.plus("/Common/States/CountryId"), headersMap, parametersMap)

        return@withContext when (result) {
            is DSResult.Success -> try {
                val response = Gson().fromJson(result.data as? String, StateListResponse::class.java)
                DSResult.Success(response)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }

    override suspend fun getChallengeByApk(request: BaseRequest) = withContext(Dispatchers.IO) {
        val headersMap = hashMapOf(TOKEN to request.token)

        val result = Connector.callGet(server.plus("/Common/ChallengeByApk"), headersMap)

        return@withContext when (result) {
            is DSResult.Success -> try {
                val response = Gson().fromJson(result.data as? String, ChallengeDataResponse::class.java)
                // Only the inner data field is wrapped, not the whole envelope. If Gson returned
                // null, reading data throws, and the catch falls back to the raw Success.
                DSResult.Success(response.data)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }

    override suspend fun getUserChallenges(request: BaseRequest) = withContext(Dispatchers.IO){
        val headersMap = hashMapOf(TOKEN to request.token)

        val result = Connector.callGet(server.plus("/Common/UserChallenges"), headersMap)

        return@withContext when(result){
            is DSResult.Success -> try{
                val response = Gson().fromJson(result.data as? String, UserChallengesDataResponse::class.java)
                // The same unwrapping applies here, so a missing or unparsable body again returns
                // the unparsed Success.
                DSResult.Success(response.data)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }

    /**
     * The token comes in as its own argument, separate from the request, and the request is
     * serialized with Gson as the POST body.
     */
    override suspend fun validateUserChallengeByApk(request: ValidateChallengeRequest, token: String): DSResult = withContext(Dispatchers.IO){
        val headersMap = hashMapOf(TOKEN to token)

        val result = Connector.callPost(server.plus("/Common/ValidateUserByApk"), headersMap, body = Gson().toJson(request))

        return@withContext when (result) {
            is DSResult.Success -> try {
                // The hard cast throws when data is not a String; the catch then returns the raw
                // result. Only the value getKey pulls out under "Data" is parsed.
                val response = Gson().fromJson(getKey(result.data as String,"Data"), BaseResponse::class.java)
                DSResult.Success(response)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }

    override suspend fun validateUserAutowin(request: ValidateUserAutowinRequest, token: String): DSResult = withContext(Dispatchers.IO){
        val headersMap = hashMapOf(TOKEN to token)

        // This call uses the same POST-and-extract-"Data" flow as the one above, but under a
        // different path prefix.
        val result = Connector.callPost(server.plus("/Mapfre/ValidateUserAutoWin"), headersMap, body = Gson().toJson(request))

        return@withContext when (result) {
            is DSResult.Success -> try {
                val response = Gson().fromJson(getKey(result.data as String,"Data"), BaseResponse::class.java)
                DSResult.Success(response)
            } catch (e: Exception) { result }
            is DSResult.Error -> result
        }
    }


}
