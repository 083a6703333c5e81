/*
 * Gson request body of device and app details that implements GenericUserRequestInterface, with
 * each property written under its SerializedName key such as "Uuid" or "OsVersion".
 */
package com.telravio.dsnetworking.requests.account

import com.telravio.dsnetworking.interfaces.GenericUserRequestInterface
import com.telravio.dsnetworking.utils.getDeviceTimeZone
import com.google.gson.annotations.SerializedName

data class AnonymousRequest @JvmOverloads constructor (
    @SerializedName("Uuid")
    override var uuid: String,

    @SerializedName("Imei")
    override var imeei: String,

    @SerializedName("ApkKey")
    override var apkKey: String,

    @SerializedName("Language")
    override var language: String,

    @SerializedName("AppVersion")
    override var appVersion: String,

    @SerializedName("PhoneModel")
    override var phoneModel: String,

    @SerializedName("OsVersion")
    override var osVersion: String,

    @SerializedName("LandingStatus")
    override var landingStatus: Int?,

    @SerializedName("Latitude")
    override var latitude: Double? = 0.0,

    @SerializedName("Longitude")
    override var longitude: Double? = 0.0,

    @SerializedName("RegistrationTimeZone")
    override var registrationTimeZone: String? = getDeviceTimeZone()

): GenericUserRequestInterface
