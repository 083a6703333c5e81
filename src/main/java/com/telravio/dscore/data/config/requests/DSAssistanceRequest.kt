/*
 * Holds one mutable country code string for a request body.
 */
package com.telravio.dscore.data.config.requests

data class DSAssistanceRequest(
    var countryCode: String
)
