/*
 * Holds one mutable date string for a daily maps request.
 */
package com.telravio.dscore.data.trip.requests

data class DSDailyMapsRequest(
    var date: String
)
