/*
 * Room entity keyed by a caller-supplied tripId; its two list columns need a Room type converter
 * registered on the database.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = MapPointModel.TABLA_NAME)
data class MapPointModel(
    @PrimaryKey
    val tripId: Long = 0,
    val routePoints: List<RoutePointModel>,
    val incidents: List<IncidenceModel>
) {
    companion object {
        const val TABLA_NAME = "map_point_model_table"
    }
}
