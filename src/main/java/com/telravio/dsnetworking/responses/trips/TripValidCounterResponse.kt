/*
 * Wraps the single counter that Gson reads from the ValidTripsForUserCounter key.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class TripValidCounterResponse(

        @SerializedName("ValidTripsForUserCounter")
        var counter: Int? = null
        
        
)
