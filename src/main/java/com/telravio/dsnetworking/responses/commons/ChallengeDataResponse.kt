/*
 * Wraps a single challenge, which may be null, under the response's "Data" key.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

data class ChallengeDataResponse(
    @SerializedName("Data")
    var data: ChallengeResponse?
)
