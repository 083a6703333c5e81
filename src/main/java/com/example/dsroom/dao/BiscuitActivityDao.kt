/*
 * Room DAO listing and wiping the biscuit activity table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.BiscuitActivityModel

@Dao
interface BiscuitActivityDao : BaseDao<BiscuitActivityModel> {
    /**
     * Blocking call returning every row, or an empty list.
     */
    @Query("SELECT * FROM ${BiscuitActivityModel.TABLA_NAME}")
    fun getAll():List<BiscuitActivityModel>

    @Transaction
    @Query("DELETE FROM ${BiscuitActivityModel.TABLA_NAME}")
    suspend fun deleteAll()
}
