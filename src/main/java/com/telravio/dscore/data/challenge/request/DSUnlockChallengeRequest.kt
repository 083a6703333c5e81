package com.telravio.dscore.data.challenge.request

/**
 * Both fields are non-null; callers signal a missing request by passing null for the whole object.
 */
data class DSUnlockChallengeRequest(
    val code: String,
    val mail: String
)
