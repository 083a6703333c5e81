/*
 * Carries three audio flags from JSON; each defaults to true when its key is absent.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class AudioResponse(
    @SerializedName("CountDown") var countDown: Boolean? = true,
    @SerializedName("StartingTrip") var startingTrip: Boolean? = true,
    @SerializedName("TripFinished") var tripFinished: Boolean? = true
)
