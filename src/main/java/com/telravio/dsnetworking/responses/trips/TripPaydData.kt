/*
 * Carries one trip's data as Gson maps it from JSON keys onto Kotlin properties.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Number fields default to 0 and text fields to null, so an absent key keeps its default, while an
 * explicit JSON null still yields null.
 */
data class TripPaydData(

    @SerializedName("TripId")
    var tripId: Int? = 0,

    @SerializedName("TripDistance")
    var tripDistance: Int? = 0,

    @SerializedName("StartTripDate")
    var startTripDate: String? = null,

    @SerializedName("EndTripDate")
    var endTripDate: String? = null,

    @SerializedName("From")
    var from: String? = null,

    @SerializedName("To")
    var to: String? = null,

    @SerializedName("TripTypeId")
    var tripTypeId: Int? = 0,

    @SerializedName("Money")
    var money: Int? = 0

)
