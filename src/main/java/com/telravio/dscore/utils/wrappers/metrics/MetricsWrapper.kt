package com.telravio.dscore.utils.wrappers.metrics

import com.telravio.dscore.data.metrics.requests.DSMetricsRequest
import com.telravio.dsnetworking.requests.metrics.MetricsRequest

/**
 * Metrics Wrapper
 *
 * This class wrap the information what the user requires, regarding to metrics
 *
 * @constructor Create empty Metrics wrapper
 */
class MetricsWrapper {

    /**
     * Companion function, so no MetricsWrapper instance is needed to build a request.
     */
    companion object{

        /**
         * Make metrics request
         *
         * This function converts the input to a MetricsRequest
         *
         * @param request that contains a date
         * @param token a secret key identity from the client
         * @return A MetricsRequest with the same parameters
         */
        fun makeMetricsRequest(request: DSMetricsRequest, token: String): MetricsRequest{
            // The caller's token is sent as apiKey, and the date is taken unchanged from the
            // request.
            return MetricsRequest(
                date = request.date,
                token = token
            )
        }

    }

}
