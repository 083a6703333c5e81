/*
 * Holds the account data returned for a user, filled by Gson from a JSON object whose keys are
 * named in each @SerializedName annotation. It has no logic of its own; callers read its mutable
 * properties and may reassign them.
 */
package com.telravio.dsnetworking.responses.account

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor, and Gson
 * starts from these defaults: a key missing from the JSON leaves its property null, or false for
 * the three Booleans. Property names need not match the keys; the UserId key, for example, fills
 * dsUserId.
 */
data class UserResponse(

    @SerializedName("ApiVersion")
    var apiVersion: Int? = null,

    @SerializedName("AssistanceCallMisdn")
    var assistanceCallMisdn: String? = null,

    @SerializedName("AssistanceLogoUrl")
    var assistanceLogoUrl: String? = null,

    @SerializedName("AssistanceLogoBackground")
    var assistanceLogoBackground: String? = null,

    @SerializedName("UserId")
    var dsUserId: String? = null,

    @SerializedName("EngineerId")
    var engineerId: Int? = null,

    @SerializedName("Language")
    var language: String? = null,

    @SerializedName("ScAnimationResponse")
    var scAnimationResponse: String? = null,

    @SerializedName("SmartPhoneConfigId")
    var smartPhoneConfigId: Int? = null,

    @SerializedName("Token")
    var token: String? = null,

    @SerializedName("UserType")
    var userType: Int? = null,

    @SerializedName("LastTripDate")
    var lastTripDate: String? = null,

    @SerializedName("WhenAgreedByBothConditions")
    var isWhenAgreedByBothConditions: Boolean = false,

    @SerializedName("VariantCampaignId")
    var variantCampaignId: Int? = null,

    @SerializedName("RegistrationCountryId")
    var registrationCountryId: Int? = null,

    @SerializedName("IsNew")
    var isNew: Boolean = false,

    @SerializedName("RegistrationLat")
    var registrationLat: Double? = null,

    @SerializedName("RegistrationLon")
    var registrationLon: Double? = null,

    @SerializedName("LastConfigurationUpdate")
    var lastConfigurationUpdate: String? = null,

    @SerializedName("MustAcceptNewTnC")
    var mustAcceptNewTnC: Boolean = false,
)
