/*
 * Pairs discrepancy and incident ids with a date string and table name.
 */
package com.example.dsroom.entity

data class DiscrepancyModel (
    val discrepancyId: Long,
    val incidentId: Long,
    val discrepancyDate: String
){
    companion object {

        const val TABLA_NAME = "discrepancy_model_table"
    }
}
