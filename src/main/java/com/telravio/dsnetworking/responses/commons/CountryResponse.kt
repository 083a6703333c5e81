/*
 * Maps one country's "Id" and "Name" keys, and either one may be null.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

data class CountryResponse(
    @SerializedName("Id")
    var countryId: Int?,

    @SerializedName("Name")
    var countryName: String?
)
