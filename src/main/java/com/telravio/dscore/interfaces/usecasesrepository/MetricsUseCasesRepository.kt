/*
 * Declares two use-case reads, metrics and score, that take the same DSMetricsRequest and no
 * token.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.metrics.requests.DSMetricsRequest
import com.telravio.dsnetworking.enums.DSResult

interface MetricsUseCasesRepository {

    suspend fun getMetrics(request: DSMetricsRequest): DSResult

    suspend fun getScore(request: DSMetricsRequest): DSResult
}
