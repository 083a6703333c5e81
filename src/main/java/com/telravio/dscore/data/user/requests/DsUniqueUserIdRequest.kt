/*
 * Wraps one required unique user id string, which has no default value.
 */
package com.telravio.dscore.data.user.requests

data class DsUniqueUserIdRequest(
    val uniqueUserId: String
)
