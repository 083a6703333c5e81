/*
 * Room entity storing a smart-coin count; the id defaults to 0, so Room generates it.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = SmartCoinModel.TABLA_NAME)
data class SmartCoinModel(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val smartCoins: Int
) {
    companion object{
        const val TABLA_NAME = "smart_coin_model_table"
    }
}
