/*
 * Gson fills one trip's route points and incidents, along with its trip id, from short JSON keys.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MapPointsList(
    @SerializedName("rp")
    val routePoints: ArrayList<RoutePoint> ?=null,
    @SerializedName("inc")
    val incidents: ArrayList<Incidence>? = null,
    @SerializedName("tid")
    val tripId: Long? = null
)
