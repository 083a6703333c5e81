/*
 * Gson maps the JSON "Data" array into a list of TypeSmilesCategory entries.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MembershipObtainSmilesResponse (
    @SerializedName("Data")
    var typeSmilesCategories : ArrayList<TypeSmilesCategory>
)
