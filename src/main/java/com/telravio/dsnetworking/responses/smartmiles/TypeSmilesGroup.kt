/*
 * Gson builds this group with an optional prefix id and text, holding the list of TypeSmiles
 * entries under it.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

class TypeSmilesGroup(
    @SerializedName("PrefixId") val prefixId: Int? = null,
    @SerializedName("Prefix") val prefix: String? = null,
    @SerializedName("TypeSmiles") val typeSmiles: List<TypeSmiles>? = null
)
