/*
 * Stores and loads HomeInsightModel rows through Room, converting the boolean isSeen to an integer
 * column and back again. The constructor builds the insert, delete, update and clear-all
 * statements once against the shared RoomDatabase. Each write method runs one of these statements
 * in a transaction through CoroutinesRoom. getAll maps a fixed SELECT * strictly by column name.
 * rowQuery runs a caller-built query and passes each row through a converter that substitutes
 * defaults for missing columns.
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

import com.example.dsroom.entity.HomeInsightModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of HomeInsightDao over home_insight_model_table, keyed by the given id
 * (not generated), so inserting the same id replaces the row.
 * Writes are suspend functions, each in its own transaction; the list reads block the calling
 * thread, and rowQuery maps the rows of a query the caller builds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeInsightDao_Impl implements HomeInsightDao {
  // Database that every statement, adapter and transaction here uses; the adapters are bound to
  // this same instance.
  private final RoomDatabase __db;

  // A plain INSERT OR REPLACE with no nullif, so an id of 0 is stored as key 0 like any other
  // value, and reusing an id overwrites that row.
  private final EntityInsertionAdapter<HomeInsightModel> __insertionAdapterOfHomeInsightModel;

  // Matches only on id, so the other fields of the entity passed in are ignored when choosing the
  // row to delete.
  private final EntityDeletionOrUpdateAdapter<HomeInsightModel> __deletionAdapterOfHomeInsightModel;

  // Rewrites all three columns of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<HomeInsightModel> __updateAdapterOfHomeInsightModel;

  // One compiled DELETE kept for reuse; deleteAll acquires it and releases it around each run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HomeInsightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeInsightModel = new EntityInsertionAdapter<HomeInsightModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `home_insight_model_table` (`id`,`isSeen`,`insightText`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeInsightModel value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // isSeen is written as 1 for true and 0 for false, the form that getAll and the cursor
        // converter read back.
        _tmp = value.isSeen() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getInsightText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInsightText());
        }
      }
    };
    this.__deletionAdapterOfHomeInsightModel = new EntityDeletionOrUpdateAdapter<HomeInsightModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `home_insight_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeInsightModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfHomeInsightModel = new EntityDeletionOrUpdateAdapter<HomeInsightModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful and
        // rolls the transaction back. An id with no matching row changes nothing and raises no
        // error.
        return "UPDATE OR ABORT `home_insight_model_table` SET `id` = ?,`isSeen` = ?,`insightText` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeInsightModel value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isSeen() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getInsightText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInsightText());
        }
        // The WHERE key is the same id bound at position 1, so the key column is rewritten with
        // its own value.
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM home_insight_model_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final HomeInsightModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction is marked successful only after the adapter returns; an exception leaves
        // it unmarked, and endTransaction in finally rolls it back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfHomeInsightModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Every element of the array goes into one transaction, so a failure on any element discards
  // those already inserted from the same call.
  @Override
  public Object insert(final HomeInsightModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfHomeInsightModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // List elements are inserted in order within one transaction; a later element with the same id
  // replaces an earlier one.
  @Override
  public Object insert(final List<? extends HomeInsightModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfHomeInsightModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes the row with obj's id; if no row has that id, nothing happens and the call completes
  // normally.
  @Override
  public Object delete(final HomeInsightModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfHomeInsightModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final HomeInsightModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeInsightModel.handle(obj);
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
        // Acquired before the transaction and released after endTransaction in finally, so the
        // shared statement returns for reuse even if the delete throws.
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

  // Blocking read of the whole table that returns an empty list, not null, when there are no rows.
  // Under Room's defaults it must be called off the main thread.
  @Override
  public List<HomeInsightModel> getAll() {
    final String _sql = "SELECT * FROM home_insight_model_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws IllegalStateException here if this blocking read is attempted from inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The OrThrow lookups fail at once if any of the three columns is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "isSeen");
      final int _cursorIndexOfInsightText = CursorUtil.getColumnIndexOrThrow(_cursor, "insightText");
      final List<HomeInsightModel> _result = new ArrayList<HomeInsightModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HomeInsightModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsSeen;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSeen);
        // Any nonzero integer reads as true. Example: a stored 1 gives true and a stored 0 gives
        // false.
        _tmpIsSeen = _tmp != 0;
        final String _tmpInsightText;
        if (_cursor.isNull(_cursorIndexOfInsightText)) {
          _tmpInsightText = null;
        } else {
          _tmpInsightText = _cursor.getString(_cursorIndexOfInsightText);
        }
        _item = new HomeInsightModel(_tmpId,_tmpIsSeen,_tmpInsightText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the RoomSQLiteQuery to Room for reuse; it must not be used after this.
      _statement.release();
    }
  }

  // Runs the caller's query outside a transaction. Cancelling the calling coroutine cancels the
  // query through the signal passed to CoroutinesRoom.
  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends HomeInsightModel>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends HomeInsightModel>>() {
      @Override
      public List<? extends HomeInsightModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<HomeInsightModel> _result = new ArrayList<HomeInsightModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HomeInsightModel _item;
            _item = __entityCursorConverter_comExampleDsroomEntityHomeInsightModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the caller keeps ownership of the query object.
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Empty because long, boolean and String columns need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Tolerates columns missing from a caller-built query. Example: a query selecting only id gives
  // isSeen false and insightText null.
  private HomeInsightModel __entityCursorConverter_comExampleDsroomEntityHomeInsightModel(final Cursor cursor) {
    final HomeInsightModel _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfIsSeen = cursor.getColumnIndex("isSeen");
    final int _cursorIndexOfInsightText = cursor.getColumnIndex("insightText");
    final long _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final boolean _tmpIsSeen;
    if (_cursorIndexOfIsSeen == -1) {
      _tmpIsSeen = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsSeen);
      _tmpIsSeen = _tmp != 0;
    }
    final String _tmpInsightText;
    // The || short-circuits, so isNull never sees an index of -1.
    if (_cursorIndexOfInsightText == -1 || cursor.isNull(_cursorIndexOfInsightText)) {
      _tmpInsightText = null;
    } else {
      _tmpInsightText = cursor.getString(_cursorIndexOfInsightText);
    }
    _entity = new HomeInsightModel(_tmpId,_tmpIsSeen,_tmpInsightText);
    return _entity;
  }
}
