/*
 * Room DAO returning one profile row, or null on an empty table.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import com.example.dsroom.entity.ProfileModel

@Dao
interface UserProfileDao : BaseDao<ProfileModel> {

    @Query("SELECT * FROM ${ProfileModel.TABLA_NAME} LIMIT 1")
    fun getUserProfile(): ProfileModel?
}
