package com.example.dsroom.repository

import com.example.dsroom.dao.AccessDao
import com.example.dsroom.entity.AccessModel

/**
 * The inherited findAll and deleteAll run against user_model_table.
 */
class UserRepository(private val dao: AccessDao) : BaseRepository<AccessModel>("user_model_table") {
    override fun getDao(): AccessDao = dao
}
