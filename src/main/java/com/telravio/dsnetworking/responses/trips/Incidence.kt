/*
 * Gson builds an event location with a dimension type code, and unset numbers default to 0, which
 * matches none of the companion's type constants.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class Incidence(
    @SerializedName("la") val latitude: Double = 0.0,
    @SerializedName("lo") val longitude: Double = 0.0,
    @SerializedName("dtyp") val dimensionType: Int = 0,
    @SerializedName("iid") val eventIncidentId: Long? = null
) {

    /**
     * These are plain vals, not const, so they cannot be used as annotation arguments.
     */
    companion object {

        // Dimension types
        val DIMENSION_TYPE_SPEED = 1
        val DIMENSION_TYPE_ACCELERATION = 2
        val DIMENSION_TYPE_BREAKING = 3
        val DIMENSION_TYPE_CORNERING = 4
        val DIMENSION_TYPE_ANTICIPATION = 9
    }

}
