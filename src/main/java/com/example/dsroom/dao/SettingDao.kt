/*
 * Room DAO reading one settings row or wiping the settings table.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.example.dsroom.entity.SettingsModel

@Dao
interface SettingDao : BaseDao<SettingsModel> {

    /**
     * Null on an empty table; with several rows, which one is returned is unspecified.
     */
    @Query("SELECT * FROM ${SettingsModel.TABLA_NAME} LIMIT 1")
    fun getUserSetting(): SettingsModel?

    @Transaction
    @Query("DELETE FROM ${SettingsModel.TABLA_NAME}")
    suspend fun deleteAll()
}
