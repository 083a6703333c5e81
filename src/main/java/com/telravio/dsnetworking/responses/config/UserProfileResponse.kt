/*
 * Carries a user's profile as Gson reads it from JSON, each property filled from the key named in
 * its SerializedName annotation, which @field: places on the backing field that Gson reflects
 * over. Every property is a mutable var, so callers can change a parsed profile in place.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so keys
 * absent from the JSON leave the strings and Booleans null and Sex, CountryId, StateId and
 * PolicyExpirationMonth at 0.
 */
data class UserProfileResponse(

    @field:SerializedName("Name")
    var name: String? = null,

    @field:SerializedName("SurName")
    var surName: String? = null,

    @field:SerializedName("Email")
    var email: String? = null,

    @field:SerializedName("IsEmailValid")
    var emailValid: Boolean? = null,

    @field:SerializedName("Phone")
    var phone: String? = null,


    @field:SerializedName("CodePhoneCountry")
    var codePhoneCountry: String? = null,

    @field:SerializedName("Birthday")
    var birthday: String? = null,

    @field:SerializedName("Sex")
    var sex: Int = 0,

    @field:SerializedName("CountryId")
    var countryId: Int = 0,

    @field:SerializedName("StateId")
    var stateId: Int = 0,

    @field:SerializedName("State")
    var state: String? = null,

    @field:SerializedName("City")
    var city: String? = null,

    @field:SerializedName("Address")
    var address: String? = null,

    @field:SerializedName("ZipCode")
    var zipCode: String? = null,

    @field:SerializedName("MemberCode")
    var memberCode: String? = null,

    @field:SerializedName("ImageUrl")
    var imageUrl: String? = null,

    @field:SerializedName("Age")
    var age: String? = null,

    @field:SerializedName("PolicyExpirationMonth")
    var policyExpirationMonth: Int = 0,

    @field:SerializedName("PlateNumber")
    var plateNumber: String? = null,

    @field:SerializedName("IsMapfreCustomer")
    var isCustomer: Boolean? = null
)
