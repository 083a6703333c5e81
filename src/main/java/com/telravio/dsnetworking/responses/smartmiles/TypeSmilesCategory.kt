/*
 * Gson builds this category record, and its "TypeSmilesGroup" array lands in obtainSmilesGroups,
 * nesting TypeSmilesGroup, which in turn nests TypeSmiles.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

data class TypeSmilesCategory(
    @SerializedName("CategoryId") val categoryId: Int? = null,
    @SerializedName("Category") val category: String? = null,
    @SerializedName("TypeSmilesGroup") val obtainSmilesGroups: List<TypeSmilesGroup>? = null
)
