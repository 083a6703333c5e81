/*
 * Carries a single country identifier as a mutable request payload.
 */
package com.telravio.dscore.data.common.request

data class DSCountryRequest (
    var countryId: String
)
