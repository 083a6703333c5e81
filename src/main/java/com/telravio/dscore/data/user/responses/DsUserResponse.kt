/*
 * Holds user and configuration values as mutable properties, so they can be set one by one after
 * construction.
 */
package com.telravio.dscore.data.user.responses

/**
 * Absent values stay null, except the three Boolean flags: they default to false and cannot be
 * null, so a missing flag reads as false rather than unknown.
 */
data class DsUserResponse(
    var apiVersion: Int? = null,
    var assistanceCallMisdn: String? = null,
    var assistanceLogoUrl: String? = null,
    var assistanceLogoBackground: String? = null,
    var dsUserId: String? = null,
    var engineerId: Int? = null,
    var language: String? = null,
    var scAnimationResponse: String? = null,
    var smartPhoneConfigId: Int? = null,
    var userType: Int? = null,
    var lastTripDate: String? = null,
    var isWhenAgreedByBothConditions: Boolean = false,
    var variantCampaignId: Int? = null,
    var registrationCountryId: Int? = null,
    var isNew: Boolean = false,
    var registrationLat: Double? = null,
    var registrationLon: Double? = null,
    var lastConfigurationUpdate: String? = null,
    var mustAcceptNewTnC: Boolean = false
)
