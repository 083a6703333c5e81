/*
 * Holds integer selectors for type, date and time format, each defaulting to 1.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

class FormatDateResponse (
    @SerializedName("Type")
    var typeFormat: Int? = 1,
    @SerializedName("Date")
    var dateFormat: Int? = 1,
    @SerializedName("Time")
    var timeFormat: Int? = 1
)
