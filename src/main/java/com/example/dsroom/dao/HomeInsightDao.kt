/*
 * Room DAO listing and wiping the home insight table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.HomeInsightModel

@Dao
interface HomeInsightDao : BaseDao<HomeInsightModel> {

    /**
     * Blocking read; Room rejects it on the main thread by default.
     */
    @Query("SELECT * FROM ${HomeInsightModel.TABLA_NAME}")
    fun getAll(): List<HomeInsightModel>

    @Transaction
    @Query("DELETE FROM ${HomeInsightModel.TABLA_NAME}")
    suspend fun deleteAll()
}
