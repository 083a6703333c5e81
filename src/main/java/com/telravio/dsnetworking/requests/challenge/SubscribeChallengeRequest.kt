/*
 * Bundles a challenge id, a free-form JSON form and a token into one request body.
 */
package com.telravio.dsnetworking.requests.challenge

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SubscribeChallengeRequest(
    @SerializedName("ChallengeId")
    private val challengeId: Int?,
    @SerializedName("Form")
    private val form: JsonObject,
    override var token: String
) : BaseRequestInterface
