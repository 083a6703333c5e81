/*
 * Wraps the list of states found under "Data"; the list may be null.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

data class StateListResponse(
    @SerializedName("Data")
    var states: ArrayList<StateResponse>?
)
