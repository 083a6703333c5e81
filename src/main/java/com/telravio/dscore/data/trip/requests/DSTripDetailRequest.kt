/*
 * Carries the version, trip id and day for getTripDetail's request.
 */
package com.telravio.dscore.data.trip.requests

data class DSTripDetailRequest(

    var version: String,

    var tripid: Int,

    var tripday: String
)
