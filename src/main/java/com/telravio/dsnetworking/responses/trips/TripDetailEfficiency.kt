/*
 * Carries a trip's distances and average speeds, split into urban, suburban and night parts, which
 * Gson binds from short JSON keys.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Each figure is a whole-number Int that stays null when its key is absent.
 */
data class TripDetailEfficiency(
        @SerializedName("dis") var distance: Int? = null,
        @SerializedName("udis") var urbanDistance: Int? = null,
        @SerializedName("sdis") var suburbanDistance: Int? = null,
        @SerializedName("as") var averageSpeed: Int? = null,
        @SerializedName("uas") var averageSpeedUrban: Int? = null,
        @SerializedName("sas") var averageSpeedSubUrban: Int? = null,
        @SerializedName("ndis") var nightDistance: Int? = null)
