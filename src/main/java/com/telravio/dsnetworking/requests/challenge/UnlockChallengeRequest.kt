/*
 * Carries an unlock code and an email, written under the Code and Email keys, along with the
 * token.
 */
package com.telravio.dsnetworking.requests.challenge

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class UnlockChallengeRequest(
    @SerializedName("Code")
    val code: String,
    @SerializedName("Email")
    val mail: String,
    override var token: String
) : BaseRequestInterface
