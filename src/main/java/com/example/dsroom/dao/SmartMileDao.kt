/*
 * Room DAO listing and wiping the smart mile table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.SmartMileModel

@Dao
interface SmartMileDao : BaseDao<SmartMileModel> {
    /**
     * Blocking read returning all rows, possibly none.
     */
    @Query("SELECT * FROM ${SmartMileModel.TABLA_NAME}")
    fun getAll():List<SmartMileModel>

    @Transaction
    @Query("DELETE FROM ${SmartMileModel.TABLA_NAME}")
    suspend fun deleteAll()
}
