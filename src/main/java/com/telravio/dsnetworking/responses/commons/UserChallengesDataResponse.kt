/*
 * Holds a list of UserChallengesResponse items read from the "Data" key.
 */
package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

data class UserChallengesDataResponse(
    @SerializedName("Data")
    var data: List<UserChallengesResponse>
)
