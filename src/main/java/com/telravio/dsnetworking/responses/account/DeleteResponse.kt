/*
 * Maps the JSON Success flag, which stays false when the key is absent.
 */
package com.telravio.dsnetworking.responses.account

import com.google.gson.annotations.SerializedName

data class DeleteResponse(
    @SerializedName("Success")
    var success: Boolean = false,
)
