/*
 * Gson data class for one terms-and-conditions entry: a required Int id plus optional link text
 * and URL, under PascalCase JSON keys.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class TermsAndConditionsItemRequest(
    @SerializedName("TnCId")
    var tnCId: Int,

    @SerializedName("TnCUrlText")
    var tnCUrlText: String?,

    @SerializedName("TnCUrl")
    var tnCUrl: String?
) : BaseRequestInterface
