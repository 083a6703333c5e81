/*
 * Mutable country id packed by CollectivesWrapper.makeCountryRequest for collectives calls.
 */
package com.telravio.dscore.data.collectives.requests

data class DSCountryRequest(
    var countryId: String
)
