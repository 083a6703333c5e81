/*
 * Fetches SmartMiles data from the server for a caller holding a token and turns the JSON reply
 * into typed response objects. Each of the four calls runs on the IO dispatcher and sends the
 * request token under the TOKEN header key through Connector.callGet. An Error result is passed
 * straight back. On success, the first two calls parse the whole body, while the history and
 * certificate calls first pull out the "Data" value with getKey. The object keeps no state between
 * calls, so they can be made in any order.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.SmartMilesRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.smartmiles.SmartMilesHistoryRequest
import com.telravio.dsnetworking.responses.smartmiles.CertificateResponse
import com.telravio.dsnetworking.responses.smartmiles.MembershipObtainSmilesResponse
import com.telravio.dsnetworking.responses.smartmiles.MembershipStatusListRequest
import com.telravio.dsnetworking.responses.smartmiles.SmartMilesHistoryResponse
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SmartMilesRepository :
    SmartMilesRepositoryInterface {
    /**
     * Decodes the whole reply body into MembershipStatusListRequest and wraps it in a new Success.
     * No Data key is extracted first.
     */
    override suspend fun getMembershipTypes(request: BaseRequest): DSResult {
        // Running on Dispatchers.IO keeps the network call and the JSON parsing off the caller's
        // thread. The suspend function resumes the caller once the block returns.
        return withContext(Dispatchers.IO) {
            // The token is the only header sent, and each call builds its own map.
            val headers = hashMapOf(Pair(TOKEN, request.token))
            val result =
                Connector.callGet(server + "/SmartMiles/MembershipTypes", headers)

            when (result) {
                is DSResult.Error -> {
                    // Connector errors pass through unchanged, so the caller sees the failure
                    // exactly as callGet reported it.
                    return@withContext result
                }
                is DSResult.Success -> {
                    try {
                        // The as? cast yields null rather than throwing when the data is not a
                        // String.
                        val _response =
                            Gson().fromJson(
                                result.data as? String,
                                MembershipStatusListRequest::class.java
                            )
                        return@withContext DSResult.Success(_response)
                    } catch (e: Exception) {
                        // A parse failure does not become an Error. The original Success is
                        // returned, and its data is the raw reply instead of a parsed object, so
                        // callers must check the data's type.
                        return@withContext result
                    }
                }
            }
        }
    }

    /**
     * Same steps as getMembershipTypes, but the whole body is decoded into
     * MembershipObtainSmilesResponse.
     */
    override suspend fun getHowToObtainSmartMiles(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(Pair(TOKEN, request.token))
            val result =
                Connector.callGet(server + "/SmartMiles/HowToObtain", headers)

            when (result) {
                is DSResult.Error -> {
                    return@withContext result
                }
                is DSResult.Success -> {
                    try {
                        val _response =
                            Gson().fromJson(
                                result.data as? String,
                                MembershipObtainSmilesResponse::class.java
                            )
                        return@withContext DSResult.Success(_response)
                    } catch (e: Exception) {
                        return@withContext result
                    }
                }
            }
        }
    }

    /**
     * Unlike the two calls above, only the JSON under the Data key is decoded, not the whole body.
     */
    override suspend fun getSmartMilesHistory(request: SmartMilesHistoryRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(Pair(TOKEN, request.token))
            // type, pageIndex and pageSize go to callGet as a list in this order, with null as the
            // third argument.
            val list =
                arrayListOf(request.type, request.pageIndex, request.pageSize)
            val result =
                Connector.callGet(server + "/SmartMiles/UserHistory/", headers, null, list)
            when (result) {
                is DSResult.Error -> {
                    return@withContext result
                }
                is DSResult.Success -> {
                    try {
                        // The hard cast throws when the data is not a String. That exception lands
                        // in the catch below, so the raw Success is returned.
                        val string = getKey(result.data as String, "Data")
                        val _response =
                            Gson().fromJson(
                                string,
                                SmartMilesHistoryResponse::class.java
                            )
                        return@withContext DSResult.Success(_response)
                    } catch (e: Exception) {
                        return@withContext result
                    }
                }
            }
        }
    }

    /**
     * Same steps as getSmartMilesHistory without extra parameters: the Data value is decoded into
     * CertificateResponse.
     */
    override suspend fun getCertificate(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(Pair(TOKEN, request.token))
            val result =
                Connector.callGet(server + "/SmartMiles/Certificate" , headers)
            when (result) {
                is DSResult.Error -> {
                    return@withContext result
                }
                is DSResult.Success -> {
                    try {
                        val string = getKey(result.data as String, "Data")
                        val _response =
                            Gson().fromJson(
                                string,
                                CertificateResponse::class.java
                            )
                        return@withContext DSResult.Success(_response)
                    } catch (e: Exception) {
                        return@withContext result
                    }
                }
            }
        }
    }
}
