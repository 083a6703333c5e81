/*
 * Holds one trip record that Gson fills from JSON, mapping short keys to fields through
 * SerializedName. Distance and trip type default to 0 rather than null, and the companion object
 * lists named trip type codes.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class Trip(

    @SerializedName("tid")
    var tripId: Long? = null,

    @SerializedName("st")
    var startingTime: String? = null,

    @SerializedName("et")
    var endingTime: String? = null,

    @SerializedName("dis")
    var distance: Int = 0,

    @SerializedName("tt")
    var tripType: Int = 0,

    @SerializedName("fr")
    var from: String? = null,

    @SerializedName("to")
    var to: String? = null,

    @SerializedName("sco")
    var score: Int? = null,

    @SerializedName("ssco")
    val smileScore: String? = null,

    @SerializedName("tiid")
    val tripInsightId: Long? = null,

    @SerializedName("se")
    var tripSeen: Boolean? = null,

    @SerializedName("otid")
    val originalTripId : List<Int>?= null
) {

    /**
     * These codes are values for tripType, read from the "tt" key, which SummaryTrend instead maps
     * to time.
     */
    companion object {
        val TRIP_TYPE_NORMAL = 1
        val TRIP_TYPE_TESTING = 2
        val TRIP_TYPE_SHORT = 3
        val TRIP_TYPE_BAD = 4
        val TRIP_TYPE_SDK = 5
        val TRIP_TYPE_READJUST = 53
    }
}
