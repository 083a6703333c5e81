/*
 * Holds a location whose coordinates default to 0.0 when omitted.
 */
package com.telravio.dscore.data.user.requests

/**
 * Java callers get overloads that drop trailing coordinates.
 */
data class DSAnonymousRequest @JvmOverloads constructor(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
)
