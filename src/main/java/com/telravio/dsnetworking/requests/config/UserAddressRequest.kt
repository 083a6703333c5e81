/*
 * Gson body for a user's address under PascalCase JSON keys. Only countryId and stateId default to
 * null, so callers must pass state, city, address, zipCode and token explicitly.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class UserAddressRequest(

    @SerializedName("CountryId")
    var countryId: Int? = null,

    @SerializedName("StateId")
    var stateId: Int? = null,

    @SerializedName("State")
    var state: String?,

    @SerializedName("City")
    var city: String?,

    @SerializedName("Address")
    var address: String?,

    @SerializedName("ZipCode")
    var zipCode: String?,

    override var token: String

) : BaseRequestInterface
