/*
 * Room DAO listing and wiping the insight table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.InsightModel

@Dao
interface InsightDao : BaseDao<InsightModel> {
    /**
     * Returns every InsightModel row, in unspecified order.
     */
    @Query("SELECT * FROM ${InsightModel.TABLA_NAME}")
    fun getAllAchievements(): List<InsightModel>

    @Transaction
    @Query("DELETE FROM ${InsightModel.TABLA_NAME}")
    suspend fun deleteAll()

}
