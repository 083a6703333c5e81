/*
 * Holds a mutable latitude and longitude pair for a position request.
 */
package com.telravio.dscore.data.collectives.requests

data class DSPositionRequest(
    var latitude: Double,
    var longitude: Double
)
