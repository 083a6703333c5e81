/*
 * Identifies a trip by its original id, and @JvmOverloads lets Java callers omit tripDate.
 */
package com.telravio.dscore.data.trip.requests

data class DSTripDetailByOriginalIdRequest @JvmOverloads constructor(

    var originalTripId: Long,
    var tripDate: String? = null

)
