package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

/**
 * Class ScoreDimension : score and tip of one dimension
 *
 * @property tipInsight tip id
 * @property dimensionTypeId dimension type id
 * @property score score value
 */
data class ScoreDimension(
    /**
     * tip id
     */
    @SerializedName("tiid")
    var tipInsight: Long? = null,

    /**
     * dimension type id
     */
    @SerializedName("t")
    var dimensionTypeId: Int? = null,

    /**
     * score for the dimension
     */
    @SerializedName("sco")
    var score: Int? = null
)
