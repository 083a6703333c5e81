package com.telravio.dsnetworking.requests.account

import com.google.gson.annotations.SerializedName

/**
 * Body of ForgottenPassword: only the user's e-mail, as UserName (version and apkKey go in the
 * query).
 */
data class ForgottenPasswordRequestSimple(
    @SerializedName("UserName")
    var userName: String
)
