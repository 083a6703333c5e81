/*
 * Holds an account's mail, password and terms-agreement flag together with device, app, location
 * and push-token details in one object whose JSON keys come from the @SerializedName values when
 * Gson serializes it. Its overridden properties fill the GenericUserRequestInterface contract, so
 * code typed against that interface can read or change the shared device fields.
 */
package com.telravio.dsnetworking.requests.account

import com.telravio.dsnetworking.interfaces.GenericUserRequestInterface
import com.telravio.dsnetworking.utils.getDeviceTimeZone
import com.google.gson.annotations.SerializedName

data class UserRequest @JvmOverloads constructor(
    @SerializedName("UserMail") var userMail: String,
    @SerializedName("Password") var password: String,
    @SerializedName("WhenAgreedByBothConditions") var isWhenAgreedByBothConditions: Boolean,
    @SerializedName("Uuid") override var uuid: String,
    @SerializedName("Imei") override var imeei: String,
    @SerializedName("ApkKey") override var apkKey: String,
    @SerializedName("Language") override var language: String,
    @SerializedName("AppVersion") override var appVersion: String,
    @SerializedName("PhoneModel") override var phoneModel: String,
    @SerializedName("OsVersion") override var osVersion: String,
    @SerializedName("LandingStatus") override var landingStatus: Int?,
    @SerializedName("Latitude") override var latitude: Double? = 0.00,
    @SerializedName("Longitude") override var longitude: Double? = 0.00,
    @SerializedName("RegistrationTimeZone") override var registrationTimeZone: String? = getDeviceTimeZone(),
    @SerializedName("TokenPush") var tokenPush: String
) : GenericUserRequestInterface
