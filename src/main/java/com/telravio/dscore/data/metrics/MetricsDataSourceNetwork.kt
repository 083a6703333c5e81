/*
 * Fetches metrics and scores over the network. Each call builds its request the same way, from the
 * DSMetricsRequest and the token through MetricsWrapper. It then hands that request to the shared
 * DSManagerNetwork instance and returns the DSResult unchanged.
 */
package com.telravio.dscore.data.metrics

import android.content.Context

import com.telravio.dscore.data.metrics.requests.DSMetricsRequest
import com.telravio.dscore.interfaces.metrics.MetricsDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.metrics.MetricsWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class MetricsDataSourceNetwork(context: Context): MetricsDatasourceNetworkI {

    private val metricsDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun getMetrics(request: DSMetricsRequest, token: String): DSResult {
        return metricsDaoNetwork.callMetrics(MetricsWrapper.makeMetricsRequest(request, token))
    }

    /**
     * Takes the same inputs and builds the same request as getMetrics; only the network call made
     * with it differs.
     */
    override suspend fun getScore(request: DSMetricsRequest, token: String): DSResult {
        return metricsDaoNetwork.callMetricsScore(MetricsWrapper.makeMetricsRequest(request, token))
    }
}
