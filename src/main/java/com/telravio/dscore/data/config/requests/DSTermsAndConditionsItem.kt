/*
 * Holds the integer id of one terms-and-conditions item.
 */
package com.telravio.dscore.data.config.requests

data class DSTermsAndConditionsItem(var id: Int)
