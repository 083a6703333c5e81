/*
 * Room DAO listing and wiping the biscuit score table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.BiscuitScoreModel

@Dao
interface BiscuitScoreDao : BaseDao<BiscuitScoreModel> {
    @Query("SELECT * FROM ${BiscuitScoreModel.TABLA_NAME}")
    fun getAll():List<BiscuitScoreModel>

    /**
     * Clears every row inside one Room transaction.
     */
    @Transaction
    @Query("DELETE FROM ${BiscuitScoreModel.TABLA_NAME}")
    suspend fun deleteAll()
}
