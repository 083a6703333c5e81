package com.example.dsroom.repository

import com.example.dsroom.dao.AccessDao
import com.example.dsroom.entity.AccessModel

/**
 * The inherited findAll and deleteAll run against access_model_table.
 */
class UserRepository(private val dao: AccessDao) : BaseRepository<AccessModel>(AccessModel.TABLA_NAME) {
    override fun getDao(): AccessDao = dao
}
