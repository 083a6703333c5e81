/*
 * Asks about one country by its string id, which is sent under the CountryId key.
 */
package com.telravio.dsnetworking.requests.collectives

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class CountryRequest(
    @SerializedName("CountryId")
    var countryId: String,
    override var token: String
) : BaseRequestInterface
