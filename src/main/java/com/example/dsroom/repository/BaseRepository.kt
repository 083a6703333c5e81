/*
 * Gives each table-specific repository shared insert, delete and raw-query helpers over a DAO the
 * subclass supplies, with findAll and deleteAll built as SQL against the table name passed to the
 * constructor.
 */
package com.example.dsroom.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.example.dsroom.dao.BaseDao

abstract class BaseRepository<T>(private val tableName: String? = "") {

    abstract fun getDao(): BaseDao<T>

    open suspend fun rowQuery(query: SupportSQLiteQuery): List<T> {
        return getDao().rowQuery(query)
    }

    open suspend fun insert(obj: T) {
        (getDao().insert(obj))
    }

    open suspend fun findAll(): List<T> {
        // A null table name yields an empty list instead of a query; deleteAll likewise does
        // nothing in that case.
        return if (tableName == null) {
            emptyList()
        } else
            getDao().rowQuery(SimpleSQLiteQuery("SELECT * FROM $tableName"))
    }

    open suspend fun delete(obj: T) {
        getDao().delete(obj)
    }

    open suspend fun deleteAll() {
        if (tableName != null) {
            getDao().rowQuery(SimpleSQLiteQuery("DELETE FROM $tableName"))
        }
    }
}
