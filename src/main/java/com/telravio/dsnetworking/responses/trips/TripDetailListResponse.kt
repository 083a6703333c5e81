/*
 * Gson reads the JSON key TripDetail into tripDetail, leaving it null when absent.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class TripDetailListResponse (

    @SerializedName("TripDetail")
	var tripDetail : TripDetail? = null

) {

}
