/*
 * Wraps a single mail string as an immutable request value.
 */
package com.telravio.dscore.data.user.requests

data class DSForgottenPasswordRequest(
    val mail: String
)
