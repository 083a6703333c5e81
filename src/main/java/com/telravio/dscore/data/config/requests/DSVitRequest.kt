/*
 * Only mac and name are required; vitType and status default to 0, not null.
 */
package com.telravio.dscore.data.config.requests

data class DSVitRequest(
        var mac: String,
        var name: String,
        var vitType: Int? = 0,
        var status: Int? = 0
)
