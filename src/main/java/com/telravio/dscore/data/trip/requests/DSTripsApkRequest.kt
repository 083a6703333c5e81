/*
 * Carries date, timeHours and apkid for both monthly trip-list network calls.
 */
package com.telravio.dscore.data.trip.requests

data class DSTripsApkRequest(

    var date: String,

    var timeHours: Int,

    var apkid: String
)
