/*
 * Holds one mutable date string sent as a metrics request.
 */
package com.telravio.dscore.data.metrics.requests

data class DSMetricsRequest(
    var date: String
)
