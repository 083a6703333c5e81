/*
 * Fetches and updates challenge data over HTTP, and each of the four suspend methods moves to
 * Dispatchers.IO before calling Connector. The GET calls put the caller's token under the TOKEN
 * header, and the POST calls send the whole request object, serialized by Gson, as the body. On a
 * Success response, the string that getKey returns for the body and "Data" is parsed into a typed
 * model and wrapped in a new DSResult.Success. Error results pass through unchanged. The object
 * holds no state, so the methods can be called in any order.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.ChallengeRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.challenge.SubscribeChallengeRequest
import com.telravio.dsnetworking.requests.challenge.UnlockChallengeRequest
import com.telravio.dsnetworking.responses.challenges.ChallengeListResponse
import com.telravio.dsnetworking.responses.challenges.ChallengePaydResponse
import com.telravio.dsnetworking.responses.challenges.ChallengeResponse
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.USER_TIME_HOURS
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The object is a single stateless instance, and a fresh Gson is built for every parse and
 * serialization.
 */
internal object ChallengeRepository: ChallengeRepositoryInterface{
    override suspend fun getChallengePayd(timeOffset: Int, request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = HashMap<String, Any?>()
            headers[TOKEN] = request.token

            val values = HashMap<String, Any?>()
            // timeOffset is passed unchanged in a separate values map under USER_TIME_HOURS, apart
            // from the headers.
            values[USER_TIME_HOURS] = timeOffset

            val response = Connector.callGet("$server/Common/HomeByApk", headers, values)
            when (response) {
                is DSResult.Success -> {
                    // The body is cast to String inside the try, so a body that isn't a String is
                    // caught below, just like a JSON parse error.
                    try {
                        val model = Gson().fromJson(
                            getKey(response.data as String, "Data"),
                            ChallengePaydResponse::class.java
                        )
                        DSResult.Success(model)

                    } catch (e: Exception) {
                        // If parsing fails, the original Success is returned still holding the raw
                        // body rather than a ChallengePaydResponse, so callers can't rely on the
                        // type of data in a Success.
                        response
                    }
                }

                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    override suspend fun getChallenges(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = HashMap<String, Any?>()
            headers[TOKEN] = request.token

            // Unlike getChallengePayd, this call passes no values map, only the token header.
            val response = Connector.callGet("$server/Challenges/List", headers)
            when (response) {
                is DSResult.Success -> {
                    try {
                        val model = Gson().fromJson(
                            getKey(response.data as String, "Data"),
                            ChallengeListResponse::class.java
                        )
                        DSResult.Success(model)
                    } catch (e: Exception) {
                        // This uses the same fallback as above: a failed parse yields the raw
                        // Success instead of a ChallengeListResponse.
                        response
                    }
                }

                is DSResult.Error -> {
                    response
                }
            }

        }

    }

    override suspend fun unlockChallenge(request: UnlockChallengeRequest): DSResult {
        return withContext(Dispatchers.IO) {
            // Both middle arguments are null, so no TOKEN header map is built here, and the
            // request object itself is serialized to JSON as the body.
            val response = Connector.callPost(
                "$server/Challenges/Unlock",
                null,
                null,
                Gson().toJson(request)
            )

            when (response) {
                is DSResult.Success -> {
                    try {
                        val model = Gson().fromJson(
                            getKey(response.data as String, "Data"),
                            ChallengeResponse::class.java
                        )
                        DSResult.Success(model)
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

    override suspend fun addUserToChallenge(request: SubscribeChallengeRequest): DSResult {
        return withContext(Dispatchers.IO) {

            // This is built the same way as unlockChallenge: null for the two middle arguments,
            // with the serialized SubscribeChallengeRequest as the body.
            val response = Connector.callPost(
                "$server/Challenges/AddUser",
                null,
                null,
                Gson().toJson(request)
            )

            when (response) {
                is DSResult.Success -> {
                    try {
                        // Both the Unlock and AddUser responses are parsed into ChallengeResponse,
                        // and the raw Success is returned if that fails.
                        val model = Gson().fromJson(
                            getKey(response.data as String, "Data"),
                            ChallengeResponse::class.java
                        )
                        DSResult.Success(model)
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
}
