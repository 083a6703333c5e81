/*
 * Stores and loads SmartCoinModel rows, each an id with an integer coin count, through Room. The
 * constructor compiles the insert, delete, update and clear-all statements once against the shared
 * RoomDatabase. Each write method runs one of these statements in a transaction through
 * CoroutinesRoom. getAll reads the whole table and requires both columns. rowQuery maps a
 * caller-built query through a converter that defaults any missing column to 0.
 */
package com.example.dsroom.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.dsroom.entity.SmartCoinModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of SmartCoinDao over smart_coin_model_table. An id of 0 gets a new row id
 * on insert.
 * Writes are suspend functions, each in its own transaction; the list reads block the calling
 * thread, and rowQuery maps the rows of a query the caller builds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SmartCoinDao_Impl implements SmartCoinDao {
  // Database behind every statement, adapter and transaction in this class.
  private final RoomDatabase __db;

  // Because of OR REPLACE, inserting an entity with a nonzero id that already exists overwrites
  // that row rather than failing.
  private final EntityInsertionAdapter<SmartCoinModel> __insertionAdapterOfSmartCoinModel;

  // Deletes by id only; the coin count of the entity passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<SmartCoinModel> __deletionAdapterOfSmartCoinModel;

  // Overwrites smartCoins, and rewrites id with its own value, for the row whose id matches.
  private final EntityDeletionOrUpdateAdapter<SmartCoinModel> __updateAdapterOfSmartCoinModel;

  // Reusable compiled DELETE; deleteAll acquires it and releases it around each run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SmartCoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmartCoinModel = new EntityInsertionAdapter<SmartCoinModel>(__db) {
      @Override
      public String createQuery() {
        // Example: id 0 becomes NULL through nullif, so SQLite chooses the key; id 3 is kept and
        // replaces any existing row 3.
        return "INSERT OR REPLACE INTO `smart_coin_model_table` (`id`,`smartCoins`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartCoinModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSmartCoins());
      }
    };
    this.__deletionAdapterOfSmartCoinModel = new EntityDeletionOrUpdateAdapter<SmartCoinModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `smart_coin_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartCoinModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSmartCoinModel = new EntityDeletionOrUpdateAdapter<SmartCoinModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, which leaves the transaction unmarked so it
        // rolls back. If no row has the id, nothing changes.
        return "UPDATE OR ABORT `smart_coin_model_table` SET `id` = ?,`smartCoins` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartCoinModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSmartCoins());
        // The WHERE key repeats the id from position 1, so an update cannot move a row to a
        // different id.
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM smart_coin_model_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SmartCoinModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful follows the adapter call, so if the insert throws,
        // endTransaction in finally rolls the transaction back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSmartCoinModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The whole array shares one transaction, so a failure on any element discards those already
  // inserted from the same call.
  @Override
  public Object insert(final SmartCoinModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSmartCoinModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Inserted in list order within one transaction; a later element with the same nonzero id
  // overwrites an earlier one.
  @Override
  public Object insert(final List<? extends SmartCoinModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSmartCoinModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row with obj's id; an id with no row deletes nothing and does not throw.
  @Override
  public Object delete(final SmartCoinModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfSmartCoinModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SmartCoinModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSmartCoinModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is released after endTransaction in finally, so it returns for reuse even
        // when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Blocking read of every row, returning an empty list on an empty table. Under Room's defaults
  // it must not run on the main thread.
  @Override
  public List<SmartCoinModel> getAll() {
    final String _sql = "SELECT * FROM smart_coin_model_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws IllegalStateException if this blocking read is attempted from inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The OrThrow lookups fail immediately if either column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSmartCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "smartCoins");
      final List<SmartCoinModel> _result = new ArrayList<SmartCoinModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmartCoinModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpSmartCoins;
        _tmpSmartCoins = _cursor.getInt(_cursorIndexOfSmartCoins);
        _item = new SmartCoinModel(_tmpId,_tmpSmartCoins);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the RoomSQLiteQuery to Room for reuse; it must not be used afterwards.
      _statement.release();
    }
  }

  // Runs the caller's query outside a transaction; cancelling the calling coroutine cancels the
  // query through the signal.
  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends SmartCoinModel>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends SmartCoinModel>>() {
      @Override
      public List<? extends SmartCoinModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<SmartCoinModel> _result = new ArrayList<SmartCoinModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmartCoinModel _item;
            _item = __entityCursorConverter_comExampleDsroomEntitySmartCoinModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed, because the query object belongs to the caller.
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Empty because long and int columns need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Looks up both columns for every row and accepts their absence. Example: a query selecting only
  // smartCoins yields entities with id 0, and one selecting only id yields smartCoins 0.
  private SmartCoinModel __entityCursorConverter_comExampleDsroomEntitySmartCoinModel(final Cursor cursor) {
    final SmartCoinModel _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfSmartCoins = cursor.getColumnIndex("smartCoins");
    final long _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final int _tmpSmartCoins;
    if (_cursorIndexOfSmartCoins == -1) {
      _tmpSmartCoins = 0;
    } else {
      _tmpSmartCoins = cursor.getInt(_cursorIndexOfSmartCoins);
    }
    _entity = new SmartCoinModel(_tmpId,_tmpSmartCoins);
    return _entity;
  }
}
