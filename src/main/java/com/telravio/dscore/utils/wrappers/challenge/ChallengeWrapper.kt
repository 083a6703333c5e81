/*
 * Turns core challenge requests into networking request objects and attaches the caller's token to
 * each. The subscribe mapping also converts the form into a Gson JsonObject.
 */
package com.telravio.dscore.utils.wrappers.challenge

import com.telravio.dscore.data.challenge.request.DSUnlockChallengeRequest
import com.telravio.dscore.data.metric.request.DSSubscribeChallengeRequest
import com.telravio.dsnetworking.requests.challenge.SubscribeChallengeRequest
import com.telravio.dsnetworking.requests.challenge.UnlockChallengeRequest
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ChallengeWrapper {

    companion object {

        fun mapToUnlockChallengeRequest(input: DSUnlockChallengeRequest, token: String) : UnlockChallengeRequest {
            return UnlockChallengeRequest (code = input.code , mail = input.mail, token = token)
        }

        fun mapToUnlockSubscribeChallengeRequest(input: DSSubscribeChallengeRequest, token: String) : SubscribeChallengeRequest {
            // The form is parsed again from its toString text, so that text must be valid JSON
            // with an object at the top level. Malformed text makes the parser throw, and an array
            // or primitive fails the JsonObject cast with a ClassCastException.
            val parser = JsonParser()
            val json = parser.parse(input.form.toString()) as JsonObject
            return SubscribeChallengeRequest(challengeId = input.challengeId, form = json, token = token)
        }

    }

}
