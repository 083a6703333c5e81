/*
 * Gson body for updating a user profile, holding personal, address and policy fields under
 * PascalCase JSON keys. Every field except token has a default, so callers can name only the
 * fields they set.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * sex, countryId, stateId and policyExpirationMonth are non-null Ints defaulting to 0, so Gson
 * always writes them, as 0 when the caller leaves them unset.
 */
data class UserProfileRequest(

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("SurName")
    var surName: String? = null,

    @SerializedName("Email")
    var email: String? = null,

    @SerializedName("Phone")
    var phone: String? = null,

    @SerializedName("CodePhoneCountry")
    var codePhoneCountry: String? = null,

    @SerializedName("Birthday")
    var birthday : String? = null,

    @SerializedName("Sex")
    var sex: Int = 0,

    @SerializedName("CountryId")
    var countryId: Int = 0,

    @SerializedName("StateId")
    var stateId: Int = 0,

    @SerializedName("State")
    var state: String? = null,

    @SerializedName("City")
    var city: String? = null,

    @SerializedName("Address")
    var address: String? = null,

    @SerializedName("ZipCode")
    var zipCode: String? = null,

    @SerializedName("Age")
    var age: String? = null,

    @SerializedName("PolicyExpirationMonth")
    var policyExpirationMonth: Int = 0,

    @SerializedName("PlateNumber")
    var plate: String? = null,

    override var token: String,


) : BaseRequestInterface
