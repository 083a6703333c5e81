/*
 * Supplies the single CREATE TABLE statement for the chunk table under RouteTrackingDAO's name and
 * version; being one statement, BaseDBOpenHelper.onCreate runs it without a transaction.
 */
package com.caldalio.umabase.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class RouteTrackingDBOpenHelper extends BaseDBOpenHelper {

	/**
	 * With NOT NULL ON CONFLICT REPLACE, inserting null into routeid or status stores the default
	 * 0 instead of failing.
	 */
	private final static String CREATE_TABLE_CHUNKS = "CREATE TABLE " + RouteTrackingDAO.TABLENAME_CHUNKS + " (" +
			AbstractDAO.COL_ID + " INTEGER PRIMARY KEY ASC, " +
			RouteTrackingDAO.COL_ROUTEID + " INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
			RouteTrackingDAO.COL_STATUS + " INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0, " +
			RouteTrackingDAO.COL_ENCODEDCHUNK + " TEXT )";
	
	private static final String[] CREATE_TABLES = { CREATE_TABLE_CHUNKS };

	public RouteTrackingDBOpenHelper(Context context) {
		super(context, RouteTrackingDAO.DATABASE_NAME, RouteTrackingDAO.DATABASE_VERSION, CREATE_TABLES);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}

}
