/*
 * Gson model for one group entry, with status codes for its status field.
 */
package com.telravio.dsnetworking.responses.collectives

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, equality and hashCode compare all six fields.
 */
data class GroupResponse (

    @SerializedName("Id") var id: Int? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("IconPath") var image: String? = null,
    @SerializedName("StatusId") var status: Int? = null,
    @SerializedName("TermsAndConditions") var terms: String? = null,
    @SerializedName("ValidationKeyLabel") var validationLabel: String? = null
) {
    /**
     * Codes for the "StatusId" value held in status.
     */
    companion object {
        /**
         * Numerically the order is PENDING 1, DENIED 2, ACCEPTED 3, which differs from the
         * declaration order.
         */
        val PENDING = 1
        val ACCEPTED = 3
        val DENIED = 2
    }
}
