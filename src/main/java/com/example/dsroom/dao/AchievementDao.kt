/*
 * Room DAO listing and wiping the achievement table over BaseDao.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.AchievementModel

@Dao
interface AchievementDao : BaseDao<AchievementModel> {
    @Query("SELECT * FROM ${AchievementModel.TABLA_NAME}")
    fun getAll(): List<AchievementModel>

    /**
     * Whole-table delete runs in a transaction; an empty table just stays empty.
     */
    @Transaction
    @Query("DELETE FROM ${AchievementModel.TABLA_NAME}")
    suspend fun deleteAll()

}
