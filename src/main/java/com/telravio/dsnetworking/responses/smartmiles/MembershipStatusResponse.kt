/*
 * Describes one membership status that Gson builds from JSON, with each property keyed by its
 * @SerializedName name.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Properties default to null except needed (0) and blocked (false), so those two keep 0 and false
 * when their keys are absent from the JSON.
 */
data class MembershipStatusResponse (
    @SerializedName("MemberShipId")
    var memberShipId : Int? = null,
    @SerializedName("MemberShip")
    var memberShip : String? = null,
    @SerializedName("CategoriesText")
    var categoriesText : String? = null,
    @SerializedName("MemberShipSince")
    var memberShipSince : String? = null,
    @SerializedName("Needed")
    var needed : Int? = 0,
    @SerializedName("RequiredSmiles")
    var requiredSmiles : String? = null,
    @SerializedName("Blocked")
    var blocked : Boolean? = false,
    @SerializedName("Benefits")
    var benefits : ArrayList<String>? = null
)
