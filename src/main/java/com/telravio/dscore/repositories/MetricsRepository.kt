/*
 * Fetches metrics and scores for the signed-in user by pairing each request with the token code of
 * the session held by UserFactory's repository, then calling the network data source on the IO
 * dispatcher. The session is read again on each call, so every request uses whatever token is
 * stored at that moment.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.metrics.requests.DSMetricsRequest
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.metrics.MetricsDatasourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.MetricsUseCasesRepository
import com.telravio.dscore.utils.generateResultError
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MetricsRepository(
    private val networkMetricsDataSource: MetricsDatasourceNetworkI
) : MetricsUseCasesRepository {
    override suspend fun getMetrics(request: DSMetricsRequest): DSResult = withContext(
        Dispatchers.IO) {
        // No repository or no stored session: report an error without calling the network
        val session = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        val result = networkMetricsDataSource.getMetrics(request = request, token = session.tokenCode)
        // A success has its data printed and is returned as is, while an error is returned
        // unchanged.
        return@withContext when (result) {
            is DSResult.Success -> {
                print(result.data)
                result
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }

    override suspend fun getScore(request: DSMetricsRequest): DSResult = withContext(
        Dispatchers.IO) {
        // No repository or no stored session: report an error without calling the network
        val session = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        // This uses the same session lookup and token passing as getMetrics, but calls the data
        // source's score method.
        val result = networkMetricsDataSource.getScore(request = request, token = session.tokenCode)
        return@withContext when (result) {
            is DSResult.Success -> {
                print(result.data)
                result
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }
}
