/*
 * Request body pairing accepted terms ids, sent as TnCIds, with the token BaseRequestInterface
 * requires.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class AcceptTermsAndConditionsRequest(
        @SerializedName("TnCIds")
        var acceptedTermsAndConditions: MutableList<Int>,
        override var token: String) :
        BaseRequestInterface
