/*
 * Holds one mutable date string for a mark-as-seen request.
 */
package com.telravio.dscore.data.trip.requests

data class DSMarkAsSeenRequest(
    var date: String
)
