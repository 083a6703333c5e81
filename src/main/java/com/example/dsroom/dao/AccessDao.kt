/*
 * Room DAO reading and wiping the access table, plus BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.AccessModel

@Dao
interface AccessDao : BaseDao<AccessModel> {
    /**
     * Not suspend: Room blocks main-thread calls by default.
     */
    @Query("SELECT * FROM ${AccessModel.TABLA_NAME}")
    fun getAllAccess(): List<AccessModel>

    @Transaction
    @Query("DELETE FROM ${AccessModel.TABLA_NAME}")
    suspend fun deleteAll()
}
