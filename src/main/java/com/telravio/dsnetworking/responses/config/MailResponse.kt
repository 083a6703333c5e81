/*
 * Holds monthly report and newsletter email flags, each defaulting to true when absent.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class MailResponse (
    @SerializedName("MonthlyReport")
    var monthlyReport: Boolean? = true,
    @SerializedName("Newsletter")
    var newsletter: Boolean? = true
)
