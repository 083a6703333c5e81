package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.BiscuitActivityModel

@Dao
interface BiscuitActivityDao : BaseDao<BiscuitActivityModel> {
    /**
     * Returns an empty list, not null, when the table holds no rows.
     */
    @Query("SELECT * FROM ${BiscuitActivityModel.TABLE_NAME}")
    fun getAll():List<BiscuitActivityModel>

    @Transaction
    @Query("DELETE FROM ${BiscuitActivityModel.TABLE_NAME}")
    suspend fun deleteAll()
}
