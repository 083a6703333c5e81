/*
 * Gson model for one challenge entry as it appears inside ChallengeListResponse.list. It carries
 * display text, image and link URLs, terms, an unlock code and a free-form form map. Start and end
 * dates stay unparsed strings.
 */
package com.telravio.dsnetworking.responses.challenges

import com.google.gson.annotations.SerializedName

/**
 * The flags are nullable Booleans, so a missing key (null) can be told apart from an explicit
 * false. The form map's value types are chosen by Gson at runtime, so readers must check or cast
 * each value.
 */
class ChallengeResponse (

    @SerializedName("ChallengeId") var challangeId: Int? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("EndDate") var endDate: String? = null,
    @SerializedName("ImageUrl") var imageUrl: String? = null,
    @SerializedName("IsLocked") var locked: Boolean? = null,
    @SerializedName("IsoCountryCode") var countryCode: String? = null,
    @SerializedName("IsRegistered") var registered: Boolean? = null,
    @SerializedName("IsVisibleForAllUsers") var visible: Boolean? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("StartDate") var startDate: String? = null,
    @SerializedName("TermsAndCond") var termsAndCond: String? = null,
    @SerializedName("UnlockCode") var unlockCode: String? = null,
    @SerializedName("Url") var url: String? = null,
    @SerializedName("Form") var form: Map<String, *>? = null

)
