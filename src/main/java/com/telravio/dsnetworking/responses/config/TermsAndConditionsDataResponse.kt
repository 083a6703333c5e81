/*
 * Holds one terms-and-conditions entry: a numeric id, link text and link address, each read from
 * its Gson key.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class TermsAndConditionsDataResponse(
    @SerializedName("TnCId")
    var tnCId:Int,
    @SerializedName("TnCUrlText")
    var tnCUrlText:String,
    @SerializedName("TnCUrl")
    var tnCUrl: String)
