/*
 * Room DAO reading a single user row, null if empty; writes come from BaseDao.
 */
package com.example.dsroom.dao

import androidx.room.Dao
import androidx.room.Query
import com.example.dsroom.entity.UserModel

@Dao
interface UserDao: BaseDao<UserModel> {

    @Query("SELECT * FROM ${UserModel.TABLA_NAME} LIMIT 1")
    fun getUser(): UserModel?
}
