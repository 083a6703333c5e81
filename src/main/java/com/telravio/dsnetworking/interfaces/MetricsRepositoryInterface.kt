/*
 * Declares two suspend operations that take the same MetricsRequest type, so one request object
 * can feed both calls.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.metrics.MetricsRequest

interface MetricsRepositoryInterface {
    suspend fun getScore(request: MetricsRequest): DSResult
    suspend fun getMetrics(request: MetricsRequest): DSResult
}
