/*
 * Fetches metrics for a date from two server endpoints and turns each JSON reply into a typed
 * response object. Each method runs on the IO dispatcher and sends the request's token as a header
 * and its date as a parameter through Connector.callGet. It then parses, with Gson, the value
 * getKey returns for "Data". An Error from the connector passes through unchanged. A Success whose
 * payload cannot be parsed is returned as received.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.MetricsRepositoryInterface
import com.telravio.dsnetworking.requests.metrics.MetricsRequest
import com.telravio.dsnetworking.responses.metrics.MonthMetricsListResponse
import com.telravio.dsnetworking.responses.metrics.score.ScoreDetailResponse
import com.telravio.dsnetworking.utils.DATE
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * As a Kotlin object with no fields, the repository keeps no state between calls, so the two
 * methods can be called in any order.
 */
object MetricsRepository : MetricsRepositoryInterface {
    override suspend fun getMetrics(request: MetricsRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf<String, Any?>(TOKEN to request.token)
            val params = hashMapOf<String, Any?>(DATE to request.date)
            val result = Connector.callGet("$server/Metrics/Home", headers, params)

            when (result) {
                is DSResult.Success -> {
                    try {
                        val gson = Gson()
                        // The cast requires result.data to be a String; any other payload throws
                        // here and falls into the catch below.
                        val data = gson.fromJson(
                            getKey(result.data as String, "Data"),
                            MonthMetricsListResponse::class.java
                        )
                        return@withContext DSResult.Success(data)
                    } catch (e: Exception) {
                        // Returns the original Success, so the caller then receives the raw
                        // payload instead of a MonthMetricsListResponse.
                        return@withContext result
                    }
                }

                is DSResult.Error -> {
                    return@withContext result
                }
            }
        }
    }

    override suspend fun getScore(request: MetricsRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf<String, Any?>(TOKEN to request.token)
            val params = hashMapOf<String, Any?>(DATE to request.date)
            // Same flow as getMetrics, but against the ScoreDetail endpoint and parsed into
            // ScoreDetailResponse.
            val result = Connector.callGet("$server/Metrics/ScoreDetail", headers, params)

            when (result) {
                is DSResult.Success -> {
                    try {
                        val gson = Gson()
                        val data = gson.fromJson(
                            getKey(result.data as String, "Data"),
                            ScoreDetailResponse::class.java
                        )
                        return@withContext DSResult.Success(data)
                    } catch (e: Exception) {
                        return@withContext result
                    }
                }

                is DSResult.Error -> {
                    return@withContext result
                }
            }
        }
    }
}
