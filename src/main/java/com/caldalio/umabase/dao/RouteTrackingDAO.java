/*
 * Stores route-tracking chunks (route id, status and encoded waypoints) in the CHUNKS table of the
 * "routes" database and reads them back. insertChunk assigns each chunk its database id, which
 * update and delete then use as the key. The update and the single delete commit only when exactly
 * one row changes. Reads turn a TrackingLocationsChunkFilter into a query and map each row through
 * _loadChunkRecord.
 */
package com.caldalio.umabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldalio.umabase.model.routes.TrackingLocationsChunk;
import com.caldalio.umabase.util.Debug;

public class RouteTrackingDAO extends AbstractDAO {

	public static final String TABLENAME_CHUNKS = "CHUNKS";
	
	public static final String COL_ROUTEID = "routeid";
	public static final String COL_STATUS = "status";
	public static final String COL_ENCODEDCHUNK = "chunk";

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "routes";
	
	/**
	 * Order matters: _loadChunkRecord reads positions 0 to 3 as id, route id, status and chunk.
	 */
	private final static String[] LIST_COLS = { COL_ID, COL_ROUTEID, COL_STATUS, COL_ENCODEDCHUNK };

	public RouteTrackingDAO(Context context) {
		super(DATABASE_NAME, TABLENAME_CHUNKS, new RouteTrackingDBOpenHelper(context));
	}

	//-------------------------------------------------------------------------------------
	// INSERT
	//-------------------------------------------------------------------------------------

	public synchronized boolean insertChunk(TrackingLocationsChunk chunk) {

		SQLiteDatabase db = getDB();

		ContentValues cv = new ContentValues(3);

		cv.put(COL_STATUS, chunk.getStatus());
		cv.put(COL_ROUTEID, new Long(chunk.getRouteId()));
		cv.put(COL_ENCODEDCHUNK, chunk.getEncodedWaypoints());

		// The id is written back even on failure, when insert returns -1, so the returned flag
		// tells whether getDbId holds a real row id.
		long id = db.insert(TABLENAME_CHUNKS, NULL, cv);
		chunk.setDbId(id);

		boolean inserted = id >= 0;
		return inserted;
	}

	//-------------------------------------------------------------------------------------
	// UPDATE
	//-------------------------------------------------------------------------------------

	public boolean updateChunk(TrackingLocationsChunk chunk) {

		ContentValues cv = new ContentValues(7);

		cv.put(COL_STATUS, chunk.getStatus());
		cv.put(COL_ROUTEID, new Long(chunk.getRouteId()));
		cv.put(COL_ENCODEDCHUNK, chunk.getEncodedWaypoints());

		SQLiteDatabase db = getDB();
		db.beginTransaction();
		boolean success = false;
		int rows = 0;
		try {
			// Matches by the chunk's stored _id; a chunk whose insert failed carries -1, matches
			// no row and logs an error.
			rows = db.update(TABLENAME_CHUNKS, cv, COL_ID + "=" + chunk.getDbId(), null);
			if (rows != 1) {
				Debug.e("RouteTrackingDAO.update: Error updating chunk with id = " + chunk.getDbId() + ". Rows affected=" + rows);
			}
			success = rows == 1;
		}
		finally {

			// Any row count other than one leaves the transaction unmarked, so endTransaction
			// rolls the change back.
			if (rows == 1) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();

		}

		return success;
	}

	//-------------------------------------------------------------------------------------
	// DELETE
	//-------------------------------------------------------------------------------------

	public boolean deleteChunk(TrackingLocationsChunk chunk) {
		return deleteChunk(chunk.getDbId());

	}
	
	public boolean deleteChunk(long chunkDbId) {
		boolean success = false;
		int rows = 0;

		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			rows = db.delete(TABLENAME_CHUNKS, COL_ID + "=" + chunkDbId, null);
		}
		finally {
			// Committed only when exactly one row matched; zero rows leave nothing to roll back
			// and the method returns false.
			if (rows == 1) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		success = (rows == 1);
		return success;
	}

	//-------------------------------------------------------------------------------------
	// LIST & LOAD
	//-------------------------------------------------------------------------------------

	public TrackingLocationsChunk[] listChunks(TrackingLocationsChunkFilter filter) {

		// The order field has no default, so it must be set; a null field would produce the text
		// "null ASC" or "null DESC".
		String orderBy = filter.getOrderField() + (filter.isOrderASC() ? " ASC" : " DESC");

		String limit = null;
		// Same "offset,count" form as AbstractDAO._list, e.g. offset 10 and maxRecords 5 give
		// "10,5".
		if (filter.getMaxRecords() > 0) {
			String top = Integer.toString(filter.getMaxRecords());
			if (filter.getOffset() > 0) {
				limit = filter.getOffset() + "," + top;
			}
			else {
				limit = top;
			}
		}

		String where = null;
		// A route id of zero or less lists chunks from every route.
		if (filter.getRouteId() > 0) {
			where = COL_ROUTEID + "=" + filter.getRouteId();
		}

		final Cursor cursor = getDB().query(TABLENAME_CHUNKS, LIST_COLS, where, null, null, null, orderBy, limit);

		TrackingLocationsChunk[] chunks = null;
		if (cursor != null) {
			try {
				// The array is sized from the cursor's row count and filled in cursor order; a
				// null cursor makes the method return null rather than an empty array.
				chunks = new TrackingLocationsChunk[cursor.getCount()];
				int count = 0;
				while (cursor.moveToNext() == true) {
					chunks[count++] = _loadChunkRecord(cursor);
				}
			}
			finally {
				cursor.close();
			}
		}

		return chunks;
	}

	public TrackingLocationsChunk[] listChunks(long routeid) {
		TrackingLocationsChunkFilter filter = new TrackingLocationsChunkFilter();
		filter.setRouteId(routeid);
		filter.setOrderField(COL_ID);
		filter.setOrderASC(true);
		return listChunks(filter);
	}

	public long[] listPendingRouteIds() {

		// The distinct flag returns each route id once, however many chunks it has.
		final Cursor cursor = getDB().query(true, TABLENAME_CHUNKS, new String[] { COL_ROUTEID }, null, null, null, null, COL_ID + " ASC", null);

		long[] ids = null;
		if (cursor != null) {
			try {
				ids = new long[cursor.getCount()];
				int count = 0;
				while (cursor.moveToNext() == true) {
					ids[count++] = cursor.getLong(0);
				}
			}
			finally {
				cursor.close();
			}
		}

		return ids;
	}

	private TrackingLocationsChunk _loadChunkRecord(Cursor cursor) {

		TrackingLocationsChunk chunk = new TrackingLocationsChunk(cursor.getLong(1), cursor.getInt(2), cursor.getString(3));
		chunk.setDbId(cursor.getLong(0));

		return chunk;
	}

	public TrackingLocationsChunk getLastChunk() {

		// One row in descending _id order, so this is the chunk with the highest _id, or null when
		// the table is empty.
		TrackingLocationsChunk[]ch = listChunks(TrackingLocationsChunkFilter.createLastRecordFilter());

		TrackingLocationsChunk chunk = null;
		if (ch != null && ch.length > 0) {

			chunk = ch[0];

		}

		return chunk;
	}

	public boolean deleteChunks(TrackingLocationsChunk[] chunks) {

		int deleted = 0;

		SQLiteDatabase db = getDB();

		db.beginTransaction();
		try {
			for (int i = 0, c = chunks.length; i < c; i++) {
				deleted += db.delete(TABLENAME_CHUNKS, COL_ID + "=" + chunks[i].getDbId(), null);
			}
		}
		finally {

			// The transaction is marked successful whatever the counts, so chunks that were found
			// stay deleted even when the result is false; e.g. two of three found gives deleted 2
			// and returns false.
			db.setTransactionSuccessful();
			db.endTransaction();

		}

		boolean success = deleted == chunks.length;

		return success;
	}

	public boolean isTherePendingTrackingLocations() {
		// count() returns -1 when no count could be read, which also reads as nothing pending.
		long count = count();
		return count > 0;
	}

	public void deleteAllChunks() {
		SQLiteDatabase db = getDB();

		db.beginTransaction();
		try {
			db.delete(TABLENAME_CHUNKS, null, null);
		}
		finally {

			db.setTransactionSuccessful();
			db.endTransaction();

		}
	}
}
