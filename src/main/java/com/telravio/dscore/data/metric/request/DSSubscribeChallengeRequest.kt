/*
 * Pairs an optional challenge id with a JSON form body.
 */
package com.telravio.dscore.data.metric.request

import org.json.JSONObject

data class DSSubscribeChallengeRequest(
    val challengeId: Int?,
    val form: JSONObject
)
