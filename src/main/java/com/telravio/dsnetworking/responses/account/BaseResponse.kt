/*
 * Wraps the error payload found under the JSON key Response and exposes it as
 * BaseResponseInterface's overridden response property.
 */
package com.telravio.dsnetworking.responses.account

import com.telravio.dsnetworking.interfaces.BaseResponseInterface
import com.telravio.dsnetworking.responses.DSErrorResponse
import com.google.gson.annotations.SerializedName

data class BaseResponse(
    @SerializedName("Response")
    override var response: DSErrorResponse? = null
): BaseResponseInterface
