/*
 * Per-day summary whose mutable tripList takes part in equals and hashCode, plus a table name
 * constant.
 */
package com.example.dsroom.entity

data class DayModel(
    val day : String,
    val dayTitle : String,
    val score : Int,
    val smileScore : Int,
    val distance : Int,
    val time: Int,
    val unseenTripsNumber: Int,
    val tripList: MutableList<TripModel>,
) {
    companion object {

        const val TABLA_NAME = "day_model_table"
    }
}
