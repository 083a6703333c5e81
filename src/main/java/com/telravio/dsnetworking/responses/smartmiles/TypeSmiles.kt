/*
 * Gson fills three optional text fields from JSON, and any absent key leaves its field null
 * through the defaults.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

data class TypeSmiles(
    @SerializedName("TextDescription") val textDescription: String? = null,
    @SerializedName("SubTextDescription") val subTextDescription: String? = null,
    @SerializedName("TextTitle") val textTitle: String? = null
)
