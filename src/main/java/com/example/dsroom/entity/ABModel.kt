/*
 * Room entity storing only a campaignId, which is its primary key.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = ABModel.TABLA_NAME)
data class ABModel(@PrimaryKey val campaignId: Int) {
    companion object {
        /**
         * Must be const to serve as an annotation argument.
         */
        const val TABLA_NAME = "ab_model_table"
    }
}
