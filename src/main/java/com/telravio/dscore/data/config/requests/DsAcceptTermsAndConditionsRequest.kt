/*
 * Wraps the list of terms items being accepted; as a data class, equality compares that list.
 */
package com.telravio.dscore.data.config.requests

data class DsAcceptTermsAndConditionsRequest(var termsAndConditionsItems: List<DSTermsAndConditionsItem>)
