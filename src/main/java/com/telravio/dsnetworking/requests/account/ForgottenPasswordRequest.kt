/*
 * Gson request body carrying an email plus the interface's version and apkKey, written under the
 * keys "Email", "version" and "apkKey".
 */
package com.telravio.dsnetworking.requests.account

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class ForgottenPasswordRequest (
        @SerializedName("Email")
        var email: String,

        @SerializedName("version")
        override var version: String,

        @SerializedName("apkKey")
        override var apkKey: String
        ): BaseRequestInterface {
}
