/*
 * Generic Room contract that each DAO here extends for writes and raw reads of entity T.
 */
package com.example.dsroom.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

interface BaseDao<T> {

    /**
     * REPLACE deletes any row clashing on a key or unique constraint, then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(litObj: List<T>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: Array<T>)


    @Update
    suspend fun update(obj: T)

    @Delete
    suspend fun delete(obj: T)

    @RawQuery
    suspend fun rowQuery(query: SupportSQLiteQuery): List<T>
}
