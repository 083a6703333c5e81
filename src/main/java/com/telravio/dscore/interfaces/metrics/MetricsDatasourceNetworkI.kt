/*
 * Declares two network reads, metrics and score, that take the same DSMetricsRequest type and a
 * token.
 */
package com.telravio.dscore.interfaces.metrics

import com.telravio.dscore.data.metrics.requests.DSMetricsRequest
import com.telravio.dsnetworking.enums.DSResult

interface MetricsDatasourceNetworkI {
    suspend fun getMetrics(request: DSMetricsRequest, token: String): DSResult
    suspend fun getScore(request: DSMetricsRequest, token: String): DSResult
}
