/*
 * Room entity for one stored route point with latitude and longitude; with autoGenerate, Room
 * treats an id of 0 as unset and assigns the next key.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = RoutePointModel.TABLA_NAME)
data class RoutePointModel(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val latutude: Double,
    val longitude: Double
) {
    companion object{
        const val TABLA_NAME = "route_point_model_table"
    }
}
