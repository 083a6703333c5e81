/*
 * Display flags; every field defaults to true, so DisplayModel() turns every section on.
 */
package com.example.dsroom.entity

data class DisplayModel(

    val funFacts: Boolean = true,
    val challenges: Boolean = true,
    val metrics: Boolean = true,
    val specialOffers: Boolean = true,
    val rewards: Boolean = true,
    val pitStop: Boolean = true,
    val tripSummary: Boolean = true,
) {
    companion object {
        const val TABLA_NAME = "display_model_table"
    }
}
