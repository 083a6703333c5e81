/*
 * Holds mail, password, coordinates and push token, each defaulting to an empty string or zero.
 */
package com.telravio.dscore.data.user.requests

data class DSUserRequest @JvmOverloads constructor(
    val mail: String = "",
    val password: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val tokenPush: String = ""
)
