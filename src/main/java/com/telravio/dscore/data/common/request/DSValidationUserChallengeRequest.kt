/*
 * Holds document, plate and policy numbers; isAds defaults to false when omitted.
 */
package com.telravio.dscore.data.common.request

data class DSValidationUserChallengeRequest(
    var documentNumber: String,
    var plateNumber: String,
    var policyNumber: String,
    var isAds: Boolean = false
)
