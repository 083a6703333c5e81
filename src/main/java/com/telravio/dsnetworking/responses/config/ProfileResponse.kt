/*
 * Wraps a profile reply, pairing the "Data" payload with a "Response" error object, either of
 * which may be null.
 */
package com.telravio.dsnetworking.responses.config

import com.telravio.dsnetworking.responses.DSErrorResponse
import com.google.gson.annotations.SerializedName

data class ProfileResponse(
        @SerializedName("Data")
        var dataResponse: UserProfileResponse? = null,
        @SerializedName("Response")
        var response: DSErrorResponse? = null

)
