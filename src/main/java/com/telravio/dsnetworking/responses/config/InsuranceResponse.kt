/*
 * Describes one insurance assistance entry: ids, display name, logo and icon paths, country code
 * and three call numbers.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers must null-check each value,
 * including all three Misdn numbers.
 */
data class InsuranceResponse(
    @SerializedName("Id")
    var insuranceId : Int? = null,
    @SerializedName("OrganizationId")
    var organizationId : Int? = null,
    @SerializedName("AssistanceName")
    var assistanceName : String? = null,
    @SerializedName("BackgroundLogo")
    var backgroundLogo : String? = null,
    @SerializedName("HelpCallMisdn")
    var helpCallMisdn : String? = null,
    @SerializedName("PanicCallMisdn")
    var panicCallMisdn : String? = null,
    @SerializedName("CrashCallMisdn")
    var crashCallMisdn : String? = null,
    @SerializedName("CountryCode")
    var countryCode : String? = null,
    @SerializedName("AssistanceIconPath")
    var assistanceIconPath : String? = null
)
