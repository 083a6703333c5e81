/*
 * Shares SQLite access for data-access objects bound to one table: a subclass passes its database
 * name, default table and open helper, then reads through count and the _list overloads. Every
 * query goes through getDB, which opens the writable database lazily and keeps it until close
 * clears it, so the next call reopens it. deleteDatabase closes the helper before removing the
 * file.
 */
package com.caldalio.umabase.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDAO {

	public static final String COL_ID = "_id";
	protected final static String NULL = "NULL";

//-[poblado por el constructor]-
	private final String dbName;
	private final String _tableName;
	private final SQLiteOpenHelper dbOpenHelper;

	private SQLiteDatabase db = null;

	private final static String SELECT_COUNT = "SELECT COUNT(*) FROM ";

	protected AbstractDAO(String dbName, String tableName, SQLiteOpenHelper dbOpenHelper) {
		super();
		this.dbName = dbName;
		this._tableName = tableName;
		this.dbOpenHelper = dbOpenHelper;
	}

	public long count() {
		return count(_tableName);
	}

	/**
	 * Returns the table's row count, or -1 when no cursor or no row comes back; the table name is
	 * concatenated into the SQL, not bound as an argument.
	 */
	public long count(String table) {
		Cursor cu = getDB().rawQuery(SELECT_COUNT + table, null);
		if (cu == null) {
			return -1;
		}

		try {
			if (cu.getCount() > 0) {
				cu.moveToFirst();
				return cu.getLong(0);
			}

			return -1;
		}
		finally {
			cu.close();
		}
	}

	protected Cursor _list(String[] cols, int rowLimit, int offset,
			String selection, String[] selectionArgs, String orderBy) {
		return _list(_tableName, cols, rowLimit, offset, selection, selectionArgs, orderBy);
	}

	/**
	 * Offset is ignored when rowLimit is zero or negative; the returned cursor is left open for
	 * the caller to close.
	 */
	protected Cursor _list(String table, String[] cols, int rowLimit, int offset,
			String selection, String[] selectionArgs, String orderBy) {
		String limit = null;
		// LIMIT is added only when rowLimit > 0, and OFFSET only together with it. For example,
		// rowLimit 20 and offset 40 give "40,20".
		if (rowLimit > 0) {
			final StringBuilder series = new StringBuilder();
			if (offset > 0) {
				series.append(offset);
				series.append(",");
			}
			series.append(Integer.toString(rowLimit));

			limit = series.toString();
		}

		/* When "columns" is "null" --> ALL COLUMNS are retrieved */
		final Cursor cursor = getDB().query(table, cols, selection,
				selectionArgs, null, null, orderBy, limit);

		return cursor;
	}
	
	protected Cursor _list(String[] cols, int rowLimit, int offset, String orderBy) {
		return _list(cols, rowLimit, offset, null, null, orderBy);
	}

	public synchronized void close() {
		dbOpenHelper.close();
		db = null;
	}

	/**
	 * Synchronized together with close, so the cached handle is opened at most once and is cleared
	 * and reopened under the same lock.
	 */
	protected synchronized SQLiteDatabase getDB() {

		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}

		return db;
	}

	/**
	 * Closing first releases the helper's handle before the file named dbName is removed.
	 */
	public void deleteDatabase(Context context) {
		close();
		context.deleteDatabase(dbName);
	}

}
