/*
 * Wraps TermsAndConditionsDataResponse under the "TermsAndConditions" key, leaving it null when
 * that key is missing.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class TermsAndConditionsResponse(
    @SerializedName("TermsAndConditions")
    var termsAndConditions: TermsAndConditionsDataResponse? = null
    )
