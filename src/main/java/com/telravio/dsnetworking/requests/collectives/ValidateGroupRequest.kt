/*
 * Pairs a validation key string with a numeric group id, sent as ValidationKey and GroupId, plus
 * the token.
 */
package com.telravio.dsnetworking.requests.collectives

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class ValidateGroupRequest(
    @SerializedName("ValidationKey")
    var key: String,
    @SerializedName("GroupId")
    var groupId: Int,
    override var token: String
) : BaseRequestInterface
