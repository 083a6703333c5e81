/*
 * Keeps a local SQLite queue of event strings, each tagged with a FrameStatus ordinal so that rows
 * move from pending to sent. Events enter as pending through insertEvent. Callers read a batch of
 * pending rows with readNotSendedEvent, mark rows sent with either changeEventStatus overload, and
 * then purge sent rows with deleteEvents. getPendingData puts a SharedPreferences cache in front
 * of the pending count from getPendingInternalData. Several methods close the database on exit, so
 * each method fetches writableDatabase or readableDatabase afresh instead of keeping a handle.
 */
package com.raltabex.storage

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.raltabex.DBContract
import com.raltabex.enums.FrameStatus
import com.raltabex.singleton.EncryptedManager
import com.raltabex.utils.LIMIT_READ_ACCESS

class UsersDBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private val TAG = "TAG.Tracker.UsersDBHelper"

    private var securityManager = EncryptedManager

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * Only databases older than version 2 need the status column added, so upgrades that start at
     * version 2 or later run no SQL here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2)
            db.execSQL(DATABASE_ALTER_EVENT)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A downgrade always starts at oldVersion 2 or higher, so the delegated onUpgrade runs
        // nothing; overriding still replaces SQLiteOpenHelper's default, which throws on
        // downgrade.
        onUpgrade(db, oldVersion, newVersion)
    }

    companion object {
        // If you change the database schema, you must increment the database version.
        val DATABASE_VERSION = 4
        val DATABASE_NAME = "ds.db"

        /**
         * The status column stores the FrameStatus ordinal, so reordering that enum would change
         * the meaning of rows already stored.
         */
        private val SQL_CREATE_ENTRIES = "CREATE TABLE ${DBContract.EventEntry.TABLE_NAME} (" +
                "${DBContract.EventEntry.COLUMN_ID} integer primary key autoincrement NOT NULL," +
                "${DBContract.EventEntry.COLUMN_EVENT} text NOT NULL," +
                "${DBContract.EventEntry.COLUMN_STATUS} number NOT NULL );"

        /**
         * SQLite only allows adding a NOT NULL column when a default is given; existing rows are
         * thereby marked pending.
         */
        private val DATABASE_ALTER_EVENT = "ALTER TABLE ${DBContract.EventEntry.TABLE_NAME} " +
                "ADD COLUMN ${DBContract.EventEntry.COLUMN_STATUS} number NOT NULL DEFAULT ${FrameStatus.FRAME_PENDING.ordinal};"
    }

    @Throws(SQLiteConstraintException::class)
    fun insertEvent(event: String): Long {
        Log.i(TAG, "insertEvent -->$event")

        val db = writableDatabase

        val values = ContentValues()
        values.put(DBContract.EventEntry.COLUMN_EVENT, event)
        values.put(DBContract.EventEntry.COLUMN_STATUS, FrameStatus.FRAME_PENDING.ordinal)

        // Returns the new row ID, or -1 if the insert fails; the database is left open.
        return db.insert(DBContract.EventEntry.TABLE_NAME, null, values)
    }

    @Throws(SQLiteConstraintException::class)
    fun deleteEvents(): Boolean {
        val db = writableDatabase
        val whereClause = "${DBContract.EventEntry.COLUMN_STATUS} = ?"
        val whereArgs = arrayOf<String>(FrameStatus.FRAME_SENDED.ordinal.toString())

        db.delete(DBContract.EventEntry.TABLE_NAME, whereClause, whereArgs)

        // After this close, the next call to writableDatabase reopens the database file.
        db.close()

        return true
    }

    fun readNotSendedEvent(limit: Int): ArrayList<Pair<String, String>> {
        val events: ArrayList<Pair<String, String>> = ArrayList()

        val db = writableDatabase
        var res: Cursor? = null

        try {
            // limit is spliced into the SQL text, and in SQLite a negative limit means no limit.
            res = db.rawQuery("select * from ${DBContract.EventEntry.TABLE_NAME} " +
                    "WHERE ${DBContract.EventEntry.COLUMN_STATUS} = ${FrameStatus.FRAME_PENDING.ordinal} " +
                    "limit $limit", null)

        } catch (ex: SQLiteException) {
            // Any query failure is treated as a missing table: the table is created and an empty
            // batch is returned, so the next call can read normally.
            db.execSQL(SQL_CREATE_ENTRIES)
            return arrayListOf()
        }

        val dataCipher = res

        // res cannot be null here, because the catch branch returns.
        if (dataCipher!!.moveToFirst()) {

            while (!dataCipher.isAfterLast) {
                var event: String = dataCipher.getString(dataCipher.getColumnIndex(DBContract.EventEntry.COLUMN_EVENT))

                var rowID: String = dataCipher.getString(dataCipher.getColumnIndex("rowID"))

                events.add(Pair(rowID, event))
                dataCipher.moveToNext()
            }
        }

        dataCipher.close()

        // Cerramos la BBDD
        db.close()

        return events
    }

    fun readSendedEvent(limit: Int): ArrayList<String> {
        val events: ArrayList<String> = ArrayList()

        val db = writableDatabase

        var res: Cursor? = null

        try {
            res = db.rawQuery(
                "select * from ${DBContract.EventEntry.TABLE_NAME} " +
                        "WHERE ${DBContract.EventEntry.COLUMN_STATUS} = ${FrameStatus.FRAME_SENDED.ordinal} " +
                        "limit $limit", null)

        } catch (ex: SQLiteException) {
            db.execSQL(SQL_CREATE_ENTRIES)
            return arrayListOf()
        }

        val dataCipher = res

        if (dataCipher!!.moveToFirst()) {

            while (!dataCipher.isAfterLast) {
                var event = dataCipher.getString(dataCipher.getColumnIndex(DBContract.EventEntry.COLUMN_EVENT))

                events.add(event)
                dataCipher.moveToNext()
            }
        }

        // Unlike readNotSendedEvent, this method closes the cursor but leaves the database open.
        dataCipher.close()

        return events
    }

    fun changeEventStatus(limit: Int) {

        val db = writableDatabase

        try {
            // The transaction wraps a single UPDATE; a SQLiteException skips
            // setTransactionSuccessful, so endTransaction rolls the change back and the caller is
            // not told.
            db.beginTransaction()

            // The subquery picks up to limit pending rowids; for example, limit 50 with 80 pending
            // rows marks 50 as sent and leaves 30 pending, and with no ORDER BY, SQLite chooses
            // which 50.
            val query =     "UPDATE ${DBContract.EventEntry.TABLE_NAME} " +
                            "SET ${DBContract.EventEntry.COLUMN_STATUS} = ${FrameStatus.FRAME_SENDED.ordinal} " +
                            "WHERE rowid IN (SELECT rowid FROM ${DBContract.EventEntry.TABLE_NAME} " +
                            "WHERE ${DBContract.EventEntry.COLUMN_STATUS} = ${FrameStatus.FRAME_PENDING.ordinal} LIMIT $limit)"

            db.execSQL(query)

            db.setTransactionSuccessful()
        } catch (ex: SQLiteException) {

        } finally {
            db.endTransaction()
        }

        db.close()
    }

    fun changeEventStatus(initialPosition: Int, numElements: Int, arrayIDs: ArrayList<String>) {
        Log.i(TAG, "initialPosition:$initialPosition numElements:$numElements ArrayList:${arrayIDs.size}")

        val db = writableDatabase

        try {
            val contentValues = ContentValues()
            contentValues.put(DBContract.EventEntry.COLUMN_STATUS, FrameStatus.FRAME_SENDED.ordinal)

            // The IN list gets one placeholder per ID, bound from arrayIDs; for example, three IDs
            // give the ID column IN (?,?,?). buildWhereClause ignores initialPosition, and
            // numElements is only logged.
            val result = db.update(DBContract.EventEntry.TABLE_NAME, contentValues, "${DBContract.EventEntry.COLUMN_ID}${buildWhereClause(initialPosition, arrayIDs.size)}", arrayIDs.toTypedArray())
            // update returns the number of rows it changed, which is zero when no listed ID
            // exists.
            Log.i(TAG, "result update-->$result")
        } catch (ex: SQLiteException) {

        }

        db.close()
    }

    //================================================================================
    // Amount of pending data (with shared preferences)
    //================================================================================

    fun getPendingData(prefs: SharedPreferences?): Long {
        var getBackupAmountDateSaved: Long = 0
        var amountPendingData: Long = 0

        getBackupAmountDateSaved = prefs?.let { PrefsManager[it, "GET_BACKUP_AMOUNT_DATE"] } ?: 0
        Log.e(TAG, "lastDate: $getBackupAmountDateSaved")

        // If the clock has moved backwards, milisDiff is negative, so the cached count stays in
        // use until the current time passes the saved time plus LIMIT_READ_ACCESS.
        val milisDiff = System.currentTimeMillis() - getBackupAmountDateSaved
        Log.e(TAG, "Acceso a ${if (getBackupAmountDateSaved == 0L || milisDiff > LIMIT_READ_ACCESS) "bbdd" else "prefs"}")

        // The pending count is cached in prefs for 30 000 ms (LIMIT_READ_ACCESS). For a save at time
        // t, a call at t+20 000 returns NUM_EVENTS and a call at t+31 000 counts again. With no
        // prefs it always counts from the database.
        if (getBackupAmountDateSaved == 0L || milisDiff > LIMIT_READ_ACCESS ) { // milisDiff > 30 segundos

            amountPendingData = this.getPendingInternalData()

            // The count is written before its timestamp, and both writes are skipped when prefs is
            // null.
            prefs?.let { PrefsManager[it, "NUM_EVENTS"] = amountPendingData }
            prefs?.let { PrefsManager[it, "GET_BACKUP_AMOUNT_DATE"] = System.currentTimeMillis() }
        } else {
            amountPendingData = prefs?.let { PrefsManager[it, "NUM_EVENTS"] } ?: 0
        }

        return amountPendingData
    }

    fun getPendingInternalData(): Long {

        // The ordinal is bound as a string; the numeric affinity of the status column converts it,
        // so it matches the stored number.
        return DatabaseUtils.queryNumEntries(this.readableDatabase, DBContract.EventEntry.TABLE_NAME,
                "${DBContract.EventEntry.COLUMN_STATUS} = ?",
                arrayOf(FrameStatus.FRAME_PENDING.ordinal.toString()))
    }

    /**
     * number is not used. total sets the placeholder count, and a total of 0 or 1 both yield IN
     * (?) because the range 1..total-1 is then empty.
     */
    private fun buildWhereClause(number: Int, total: Int) : String {
        val sb = StringBuilder()
        sb.append(" IN (?");

        for(count in 1 ..(total-1)) {
            sb.append(',')
            sb.append('?')
        }

        sb.append(')')

        Log.i(TAG, "buildWhere-->$sb")

        return sb.toString()
    }

    /**
     * Produces the IDs from number up to but not including total; for example, (3, 6) gives "3",
     * "4", "5".
     */
    private fun buildWhereArgs(number: Int, total: Int) : Array<String?> {
        val array = ArrayList<String>()

        for(count in number until total) {
            Log.i(TAG, "buildWhereArgs total-->$total")
            Log.i(TAG, "buildWhereArgs add number-->$number")
            array.add(count.toString());
        }

        Log.i(TAG, "buildWhereArgs-->${array.toArray(arrayOfNulls<String>(array.size))}")
        return array.toArray(arrayOfNulls<String>(array.size))
    }

    /**
     * Writes the IDs straight into the SQL, from number through total inclusive; for example, (3,
     * 5) gives the ID column IN (3,4,5). Unlike buildWhereArgs, the end value is included here.
     */
    private fun buildWhere(number: Int, total: Int) : String {
        val sb = StringBuilder(DBContract.EventEntry.COLUMN_ID)
        sb.append(" IN ($number")

        for(count in number+1..total) {
            sb.append(',')
            sb.append(count)
        }

        sb.append(')')

        Log.i(TAG, "buildWhere-->$sb")

        return sb.toString()
    }

}
