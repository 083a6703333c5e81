/*
 * Room DAO listing and wiping the device table over BaseDao writes.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.DeviceModel

@Dao
interface DeviceDao: BaseDao<DeviceModel> {

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * FROM ${DeviceModel.TABLA_NAME}")
    fun getAllDevices(): List<DeviceModel>

    @Transaction
    @Query("DELETE FROM ${DeviceModel.TABLA_NAME}")
    suspend fun deleteAll()
}
