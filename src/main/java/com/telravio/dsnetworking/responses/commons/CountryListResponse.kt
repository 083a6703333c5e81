/*
 * Wraps the list of countries found under "Data"; the list may be null.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

data class CountryListResponse(
    @SerializedName("Data")
    var countries: ArrayList<CountryResponse>?
)
