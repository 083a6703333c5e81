/*
 * Gson wraps the "Data" array of discrepancies here, and the list stays null if the key is absent.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

class DiscrepanciesResponse {

    @SerializedName("Data") var discrepancies: ArrayList<Discrepancy>? = null
}
