/*
 * Gson builds one discrepancy record, with its ids as nullable Longs and its date kept as an
 * unparsed string.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class Discrepancy (
    @SerializedName("DiscrepancyId") var discrepancyId: Long? = null,
    @SerializedName("IncidentId") var incidentId: Long? = null,
    @SerializedName("DiscrepancyDate") var discrepancyDate: String? = null
)
