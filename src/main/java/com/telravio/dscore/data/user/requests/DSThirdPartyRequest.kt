/*
 * Pairs a code and DSUsers value with coordinates defaulting to 0.0.
 */
package com.telravio.dscore.data.user.requests

import com.telravio.dscore.enums.DSUsers

data class DSThirdPartyRequest @JvmOverloads constructor(
    val code: String,
    val typeUser: DSUsers,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0)
