/*
 * Gson model for the "Groups" array; groups stays null when absent.
 */
package com.telravio.dsnetworking.responses.collectives

import com.google.gson.annotations.SerializedName

data class GroupsListResponse (

    @SerializedName("Groups") var groups: ArrayList<GroupResponse>? = null

)
