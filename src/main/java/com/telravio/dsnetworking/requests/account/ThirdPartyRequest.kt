/*
 * Holds the JSON body of a request that pairs a third-party id, an optional code and an email with
 * device, location and language details; Gson writes each field under the key in its
 * SerializedName annotation. The primary constructor lists every field with its default. Each
 * secondary constructor forwards to it with only the values its caller has, and the rest fall back
 * to those defaults. The device and user fields override members of GenericUserRequestInterface.
 */
package com.telravio.dsnetworking.requests.account

import com.telravio.dsnetworking.interfaces.GenericUserRequestInterface
import com.telravio.dsnetworking.utils.getDeviceTimeZone
import com.google.gson.annotations.SerializedName

/**
 * Defaults are evaluated each time an object is built, so registrationTimeZone reads the device
 * zone at construction whenever none is given. Because this is a data class, equals, hashCode,
 * toString and copy cover every primary-constructor field, including the private code and
 * thirdPartyId. Gson still writes those two because it reads fields by reflection whatever their
 * visibility. The code field defaults to an empty string, not null.
 */
data class ThirdPartyRequest (
    @SerializedName("Code")
    private var code : String? = "",
    @SerializedName("ThirdPartyId")
    private var thirdPartyId: Int,
    @SerializedName("Email")
    var googleMail: String,
    @SerializedName("Language")
    override var language: String = "",
    @SerializedName("Uuid")
    override var uuid: String,
    @SerializedName("Latitude")
    override var latitude: Double? = 0.0,
    @SerializedName("Longitude")
    override var longitude: Double? = 0.0,
    @SerializedName("Imei")
    override var imeei: String,
    @SerializedName("ApkKey")
    override var apkKey: String,
    @SerializedName("AppVersion")
    override var appVersion: String,
    @SerializedName("PhoneModel")
    override var phoneModel: String,
    @SerializedName("OsVersion")
    override var osVersion: String,
    @SerializedName("LandingStatus")
    override var landingStatus: Int? = 0,
    @SerializedName("RegistrationTimeZone")
    override var registrationTimeZone: String? = getDeviceTimeZone(),
    @SerializedName("WhenAgreedByBothConditions")
    internal var whenAgreedByBothConditions: Boolean = false
) : GenericUserRequestInterface {
    /**
     * In the shortest form, code and language become empty strings, latitude, longitude and
     * landingStatus become 0, and the time zone comes from the device.
     */
    constructor(thirdPartyId: Int, googleMail: String, uuid: String, imeei: String, apkKey: String, appVersion: String, phoneModel: String, osVersion: String) : this(
        whenAgreedByBothConditions = false,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        uuid = uuid,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion
    )
    /**
     * Latitude and longitude pass through as given, so a caller's null stays null instead of
     * becoming 0.0. landingStatus stays 0, and the time zone is read from the device.
     */
    constructor(code : String?, thirdPartyId: Int, googleMail: String, language : String, uuid: String, latitude : Double?, longitude : Double?, imeei: String, apkKey: String, appVersion: String, phoneModel: String, osVersion: String) : this(
        whenAgreedByBothConditions = false,
        code = code,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        language = language,
        uuid = uuid,
        latitude = latitude,
        longitude = longitude,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion
    )
    /**
     * Same as the previous overload with landingStatus added; passing null sets it to null rather
     * than to the default 0.
     */
    constructor(code : String?, thirdPartyId: Int, googleMail: String, language : String, uuid: String, latitude : Double?, longitude : Double?, imeei: String, apkKey: String, appVersion: String, phoneModel: String, osVersion: String,
                landingStatus: Int?) : this(
        whenAgreedByBothConditions = false,
        code = code,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        language = language,
        uuid = uuid,
        latitude = latitude,
        longitude = longitude,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion,
        landingStatus = landingStatus
    )
    /**
     * An explicit registrationTimeZone replaces the device lookup. Passing null yields a null
     * zone, because a default applies only when the argument is left out, not when null is passed.
     */
    constructor(code : String?, thirdPartyId: Int, googleMail: String, language : String, uuid: String, latitude : Double?, longitude : Double?, imeei: String, apkKey: String, appVersion: String, phoneModel: String, osVersion: String,
                landingStatus: Int?, registrationTimeZone: String?) : this(
        whenAgreedByBothConditions = false,
        code = code,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        language = language,
        uuid = uuid,
        latitude = latitude,
        longitude = longitude,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion,
        landingStatus = landingStatus,
        registrationTimeZone = registrationTimeZone
    )
    /**
     * This takes latitude without longitude, so longitude is null and left out of the JSON rather
     * than sent as a made-up 0.0.
     */
    constructor(code: String?, thirdPartyId: Int, googleMail: String, language: String, uuid: String, latitude: Double?, imeei: String, apkKey: String, appVersion: String, phoneModel: String, osVersion: String) : this(
        whenAgreedByBothConditions = false,
        code = code,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        language = language,
        uuid = uuid,
        latitude = latitude,
        longitude = null,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion
    )
    /**
     * Takes a code but no language or coordinates, so language is empty and both coordinates are
     * 0.0.
     */
    constructor(code: String?, thirdPartyId: Int, googleMail: String, uuid: String, imeei: String, apkKey: String, appVersion: String, phoneModel: String,  osVersion: String) : this(
        whenAgreedByBothConditions = false,
        code = code,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        uuid = uuid,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion
    )
    /**
     * Like the previous overload with a language added. Coordinates still default to 0.0, unlike
     * the latitude-only overload, where longitude is null.
     */
    constructor(code: String?, thirdPartyId: Int, googleMail: String, language: String, uuid: String, imeei: String, apkKey: String, appVersion: String, phoneModel: String,  osVersion: String) : this(
        whenAgreedByBothConditions = false,
        code = code,
        thirdPartyId = thirdPartyId,
        googleMail = googleMail,
        language = language,
        uuid = uuid,
        imeei = imeei,
        apkKey = apkKey,
        appVersion = appVersion,
        phoneModel = phoneModel,
        osVersion = osVersion
    )
}
