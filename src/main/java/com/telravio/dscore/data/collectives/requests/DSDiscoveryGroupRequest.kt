/*
 * Holds one mutable string key to send as a request.
 */
package com.telravio.dscore.data.collectives.requests

data class DSDiscoveryGroupRequest(
    var key: String
)
