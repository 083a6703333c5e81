/*
 * Gson request body holding only a token, written under the key "token".
 */
package com.telravio.dsnetworking.requests

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class BaseRequest (
    @SerializedName("token")
    override var token: String
): BaseRequestInterface
