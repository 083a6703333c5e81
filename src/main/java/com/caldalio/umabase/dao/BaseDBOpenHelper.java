/*
 * Builds a schema from one or more SQL statements when Android first creates the database at the
 * given version; upgrading is left to subclasses. A single statement runs directly, while several
 * run inside one transaction.
 */
package com.caldalio.umabase.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldalio.umabase.util.Debug;

public abstract class BaseDBOpenHelper extends SQLiteOpenHelper {

	private final String[] createTableStatemets;

	public BaseDBOpenHelper(Context context, String dbName, int toVersion, String createTableStatement) {
		this(context, dbName, toVersion, new String[] { createTableStatement });
	}

	public BaseDBOpenHelper(Context context, String dbName, int toVersion, String[] createTableStatemets) {
		super(context, dbName, null, toVersion);
		
		this.createTableStatemets = createTableStatemets;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		if (createTableStatemets.length == 1) {
			db.execSQL(createTableStatemets[0]);
			return;
		}

		// If any statement throws, the error is logged and swallowed, and endTransaction without
		// setTransactionSuccessful rolls back every table created so far.
		boolean transactionStarted = false;
		try {
			db.beginTransaction();
			transactionStarted = true;
			for (int i = 0; i < createTableStatemets.length; i++) {
				db.execSQL(createTableStatemets[i]);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			Debug.e("Error Creando BBDD", ex);
		}
		finally {
			if (transactionStarted) {
				db.endTransaction();
			}
		}
	}

}
