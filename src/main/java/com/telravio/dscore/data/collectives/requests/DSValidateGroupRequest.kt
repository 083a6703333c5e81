/*
 * Mutable key and numeric group id, packed by makeValidateGroupRequest for validateUser.
 */
package com.telravio.dscore.data.collectives.requests

data class DSValidateGroupRequest(
    var key: String,
    var groupId: Int
)
