/*
 * Room DAO listing and wiping the last trip table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.LastTripModel

@Dao
interface LastTripDao : BaseDao<LastTripModel> {
    /**
     * Yields every LastTripModel row; an empty table gives an empty list.
     */
    @Query("SELECT * FROM ${LastTripModel.TABLA_NAME}")
    fun getAllAchievements(): List<LastTripModel>

    @Transaction
    @Query("DELETE FROM ${LastTripModel.TABLA_NAME}")
    suspend fun deleteAll()

}
