/*
 * Holds one mutable integer key to send as a request.
 */
package com.telravio.dscore.data.collectives.requests

data class DSGroupRequest(
    var key: Int
)
