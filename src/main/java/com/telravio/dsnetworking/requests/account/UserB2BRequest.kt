/*
 * Gson request body that pairs a user email and user type id with an apk key.
 */
package com.telravio.dsnetworking.requests.account

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Its apkKey is written under the lowercase key "apkKey", unlike "ApkKey" in ThirdPartyRequest.
 */
data class UserB2BRequest (
    @SerializedName("UserMail")
    var email: String,
    @SerializedName("UserTypeId")
    var userTypeId: String,
    @SerializedName("apkKey")
    override var apkKey: String
) : BaseRequestInterface
