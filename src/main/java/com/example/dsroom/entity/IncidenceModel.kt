/*
 * Room entity for a located point tied to another record by eventIncidentId, with latitude and
 * longitude held as whole Long values.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = IncidenceModel.TABLA_NAME)
data class IncidenceModel(
    @PrimaryKey
    val id: Long = 0,
    val latitude: Long,
    val longitude: Long,
    val dimensionType: Int,
    val eventIncidentId: Long,
) {
    companion object {
        const val TABLA_NAME = "incidence_model_table"
    }
}
