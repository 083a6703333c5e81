/*
 * Room DAO listing and wiping the smart coin table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.SmartCoinModel

@Dao
interface SmartCoinDao : BaseDao<SmartCoinModel> {
    @Query("SELECT * FROM ${SmartCoinModel.TABLA_NAME}")
    fun getAll():List<SmartCoinModel>

    /**
     * A single transactional DELETE removes all rows at once.
     */
    @Transaction
    @Query("DELETE FROM ${SmartCoinModel.TABLA_NAME}")
    suspend fun deleteAll()
}
