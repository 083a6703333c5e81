/*
 * Maps SmartMileModel objects to rows of smart_mile_model_table and back through Room. The
 * constructor builds the insert, delete and update adapters and the delete-all statement once, and
 * every method then runs against the shared __db. Each suspend write hands a Callable to
 * CoroutinesRoom.execute, and that Callable wraps its single adapter call in begin,
 * mark-successful and end transaction steps. getAll resolves columns strictly by name and fails on
 * a missing column. rowQuery instead goes through a lenient converter that turns absent columns
 * into 0.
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

import com.example.dsroom.entity.SmartMileModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of SmartMileDao over smart_mile_model_table. An id of 0 gets a new row id
 * on insert.
 * Writes are suspend functions, each in its own transaction; the list reads block the calling
 * thread, and rowQuery maps the rows of a query the caller builds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SmartMileDao_Impl implements SmartMileDao {
  // The database that every adapter, shared statement and query in this class runs on; each
  // transaction is begun and ended on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by the three insert overloads, so the array and list
  // forms bind the same statement once per element.
  private final EntityInsertionAdapter<SmartMileModel> __insertionAdapterOfSmartMileModel;

  private final EntityDeletionOrUpdateAdapter<SmartMileModel> __deletionAdapterOfSmartMileModel;

  private final EntityDeletionOrUpdateAdapter<SmartMileModel> __updateAdapterOfSmartMileModel;

  // Holds the delete-all statement so that deleteAll can acquire it and release it again after
  // each run instead of building a new statement every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SmartMileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmartMileModel = new EntityInsertionAdapter<SmartMileModel>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row whose key conflicts is replaced rather than failing. For
        // example, inserting a model with id 7 while row 7 exists overwrites all eleven columns of
        // that row.
        return "INSERT OR REPLACE INTO `smart_mile_model_table` (`id`,`progress`,`nextLevel`,`pendingSmiles`,`obtainedSmiles`,`obtainedSmilesSafety`,`obtainedSmilesSocial`,`obtainedSmilesSustainable`,`requiredSmilesSocial`,`requiredSmilesSafety`,`requiredSmilesSustainable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartMileModel value) {
        // Bind indices follow the column order in createQuery, 1 for id through 11 for
        // requiredSmilesSustainable; changing a column's place means changing both the SQL and
        // this index.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProgress());
        stmt.bindLong(3, value.getNextLevel());
        stmt.bindLong(4, value.getPendingSmiles());
        stmt.bindLong(5, value.getObtainedSmiles());
        stmt.bindLong(6, value.getObtainedSmilesSafety());
        stmt.bindLong(7, value.getObtainedSmilesSocial());
        stmt.bindLong(8, value.getObtainedSmilesSustainable());
        stmt.bindLong(9, value.getRequiredSmilesSocial());
        stmt.bindLong(10, value.getRequiredSmilesSafety());
        stmt.bindLong(11, value.getRequiredSmilesSustainable());
      }
    };
    this.__deletionAdapterOfSmartMileModel = new EntityDeletionOrUpdateAdapter<SmartMileModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the other fields of the passed model play no part; if no row
        // has that id, nothing is deleted and no error is raised.
        return "DELETE FROM `smart_mile_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartMileModel value) {
        // The only placeholder is the WHERE id, so index 1 takes the model's id.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSmartMileModel = new EntityDeletionOrUpdateAdapter<SmartMileModel>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take the model's own id, so this statement rewrites the other ten
        // columns of that row and leaves the key as it is. UPDATE OR ABORT stops the statement on
        // a constraint failure.
        return "UPDATE OR ABORT `smart_mile_model_table` SET `id` = ?,`progress` = ?,`nextLevel` = ?,`pendingSmiles` = ?,`obtainedSmiles` = ?,`obtainedSmilesSafety` = ?,`obtainedSmilesSocial` = ?,`obtainedSmilesSustainable` = ?,`requiredSmilesSocial` = ?,`requiredSmilesSafety` = ?,`requiredSmilesSustainable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmartMileModel value) {
        // Indices 1 to 11 fill the SET list in the same order as the insert binding.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProgress());
        stmt.bindLong(3, value.getNextLevel());
        stmt.bindLong(4, value.getPendingSmiles());
        stmt.bindLong(5, value.getObtainedSmiles());
        stmt.bindLong(6, value.getObtainedSmilesSafety());
        stmt.bindLong(7, value.getObtainedSmilesSocial());
        stmt.bindLong(8, value.getObtainedSmilesSustainable());
        stmt.bindLong(9, value.getRequiredSmilesSocial());
        stmt.bindLong(10, value.getRequiredSmilesSafety());
        stmt.bindLong(11, value.getRequiredSmilesSustainable());
        // Index 12 fills the WHERE clause with the same id as index 1. A model whose id matches no
        // row updates zero rows and does not raise an error.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of the table is removed.
        final String _query = "DELETE FROM smart_mile_model_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SmartMileModel obj, final Continuation<? super Unit> continuation) {
    // Passing true asks CoroutinesRoom to run the Callable as a transaction on a background
    // executor. The Object returned is what the Kotlin suspend function hands back through the
    // continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Every write begins a transaction, marks it successful and ends it in a finally block, so
        // a throw from the adapter skips setTransactionSuccessful and the end call rolls the work
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSmartMileModel.insert(obj);
          // This must come after the insert and before endTransaction. Only a transaction marked
          // here is committed when it ends.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final SmartMileModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All array elements go in under one transaction, so a failure on the third of five
          // models also undoes the first two. An empty array commits an empty transaction.
          __insertionAdapterOfSmartMileModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<? extends SmartMileModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same as the array form; the whole list commits or rolls back as one unit.
          __insertionAdapterOfSmartMileModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final SmartMileModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the model's id into the DELETE statement and runs it.
          __deletionAdapterOfSmartMileModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SmartMileModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the twelve values shown above and runs the UPDATE once for this model.
          __updateAdapterOfSmartMileModel.handle(obj);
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
        // The statement is acquired before the transaction starts and is released in the finally
        // block only after endTransaction, so it goes back for reuse even when the delete throws.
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

  @Override
  public List<SmartMileModel> getAll() {
    // Unlike the writes, this read is not a suspend function; it blocks the calling thread until
    // every row has been mapped.
    final String _sql = "SELECT * FROM smart_mile_model_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's check that this blocking read is not called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means this query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A column missing from the result throws here before any row is read, whereas rowQuery's
      // converter falls back to 0.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "nextLevel");
      final int _cursorIndexOfPendingSmiles = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSmiles");
      final int _cursorIndexOfObtainedSmiles = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedSmiles");
      final int _cursorIndexOfObtainedSmilesSafety = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedSmilesSafety");
      final int _cursorIndexOfObtainedSmilesSocial = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedSmilesSocial");
      final int _cursorIndexOfObtainedSmilesSustainable = CursorUtil.getColumnIndexOrThrow(_cursor, "obtainedSmilesSustainable");
      final int _cursorIndexOfRequiredSmilesSocial = CursorUtil.getColumnIndexOrThrow(_cursor, "requiredSmilesSocial");
      final int _cursorIndexOfRequiredSmilesSafety = CursorUtil.getColumnIndexOrThrow(_cursor, "requiredSmilesSafety");
      final int _cursorIndexOfRequiredSmilesSustainable = CursorUtil.getColumnIndexOrThrow(_cursor, "requiredSmilesSustainable");
      // getCount sizes the list in advance. An empty table yields an empty list, never null.
      final List<SmartMileModel> _result = new ArrayList<SmartMileModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmartMileModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        final int _tmpNextLevel;
        _tmpNextLevel = _cursor.getInt(_cursorIndexOfNextLevel);
        final int _tmpPendingSmiles;
        _tmpPendingSmiles = _cursor.getInt(_cursorIndexOfPendingSmiles);
        final int _tmpObtainedSmiles;
        _tmpObtainedSmiles = _cursor.getInt(_cursorIndexOfObtainedSmiles);
        final long _tmpObtainedSmilesSafety;
        // Read with getLong to match the long taken in the sixth position of the SmartMileModel
        // constructor.
        _tmpObtainedSmilesSafety = _cursor.getLong(_cursorIndexOfObtainedSmilesSafety);
        final int _tmpObtainedSmilesSocial;
        _tmpObtainedSmilesSocial = _cursor.getInt(_cursorIndexOfObtainedSmilesSocial);
        final int _tmpObtainedSmilesSustainable;
        _tmpObtainedSmilesSustainable = _cursor.getInt(_cursorIndexOfObtainedSmilesSustainable);
        final int _tmpRequiredSmilesSocial;
        _tmpRequiredSmilesSocial = _cursor.getInt(_cursorIndexOfRequiredSmilesSocial);
        final int _tmpRequiredSmilesSafety;
        _tmpRequiredSmilesSafety = _cursor.getInt(_cursorIndexOfRequiredSmilesSafety);
        final int _tmpRequiredSmilesSustainable;
        _tmpRequiredSmilesSustainable = _cursor.getInt(_cursorIndexOfRequiredSmilesSustainable);
        // Argument order must follow the SmartMileModel constructor; the column order of SELECT *
        // plays no part, since each value was fetched by name.
        _item = new SmartMileModel(_tmpId,_tmpProgress,_tmpNextLevel,_tmpPendingSmiles,_tmpObtainedSmiles,_tmpObtainedSmilesSafety,_tmpObtainedSmilesSocial,_tmpObtainedSmilesSustainable,_tmpRequiredSmilesSocial,_tmpRequiredSmilesSafety,_tmpRequiredSmilesSustainable);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends SmartMileModel>> continuation) {
    // This signal is handed to both CoroutinesRoom and the query, so cancelling the calling
    // coroutine can stop the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction on Room's query executor and suspends the caller
    // instead of blocking it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends SmartMileModel>>() {
      @Override
      public List<? extends SmartMileModel> call() throws Exception {
        // The caller builds the query, so the result may hold any subset of the table's columns,
        // or other columns as well; the converter copes with the missing ones.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<SmartMileModel> _result = new ArrayList<SmartMileModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmartMileModel _item;
            // The converter looks up the column indices again for every row, because it takes only
            // the cursor.
            _item = __entityCursorConverter_comExampleDsroomEntitySmartMileModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a primitive, so no type converter classes are needed.
    return Collections.emptyList();
  }

  private SmartMileModel __entityCursorConverter_comExampleDsroomEntitySmartMileModel(final Cursor cursor) {
    final SmartMileModel _entity;
    // getColumnIndex returns -1 instead of throwing when a column is absent from the query.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfProgress = cursor.getColumnIndex("progress");
    final int _cursorIndexOfNextLevel = cursor.getColumnIndex("nextLevel");
    final int _cursorIndexOfPendingSmiles = cursor.getColumnIndex("pendingSmiles");
    final int _cursorIndexOfObtainedSmiles = cursor.getColumnIndex("obtainedSmiles");
    final int _cursorIndexOfObtainedSmilesSafety = cursor.getColumnIndex("obtainedSmilesSafety");
    final int _cursorIndexOfObtainedSmilesSocial = cursor.getColumnIndex("obtainedSmilesSocial");
    final int _cursorIndexOfObtainedSmilesSustainable = cursor.getColumnIndex("obtainedSmilesSustainable");
    final int _cursorIndexOfRequiredSmilesSocial = cursor.getColumnIndex("requiredSmilesSocial");
    final int _cursorIndexOfRequiredSmilesSafety = cursor.getColumnIndex("requiredSmilesSafety");
    final int _cursorIndexOfRequiredSmilesSustainable = cursor.getColumnIndex("requiredSmilesSustainable");
    final long _tmpId;
    // Each absent column becomes 0. For example, SELECT id, progress FROM smart_mile_model_table
    // gives models whose remaining nine fields are all 0.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final int _tmpProgress;
    if (_cursorIndexOfProgress == -1) {
      _tmpProgress = 0;
    } else {
      _tmpProgress = cursor.getInt(_cursorIndexOfProgress);
    }
    final int _tmpNextLevel;
    if (_cursorIndexOfNextLevel == -1) {
      _tmpNextLevel = 0;
    } else {
      _tmpNextLevel = cursor.getInt(_cursorIndexOfNextLevel);
    }
    final int _tmpPendingSmiles;
    if (_cursorIndexOfPendingSmiles == -1) {
      _tmpPendingSmiles = 0;
    } else {
      _tmpPendingSmiles = cursor.getInt(_cursorIndexOfPendingSmiles);
    }
    final int _tmpObtainedSmiles;
    if (_cursorIndexOfObtainedSmiles == -1) {
      _tmpObtainedSmiles = 0;
    } else {
      _tmpObtainedSmiles = cursor.getInt(_cursorIndexOfObtainedSmiles);
    }
    final long _tmpObtainedSmilesSafety;
    if (_cursorIndexOfObtainedSmilesSafety == -1) {
      _tmpObtainedSmilesSafety = 0;
    } else {
      _tmpObtainedSmilesSafety = cursor.getLong(_cursorIndexOfObtainedSmilesSafety);
    }
    final int _tmpObtainedSmilesSocial;
    if (_cursorIndexOfObtainedSmilesSocial == -1) {
      _tmpObtainedSmilesSocial = 0;
    } else {
      _tmpObtainedSmilesSocial = cursor.getInt(_cursorIndexOfObtainedSmilesSocial);
    }
    final int _tmpObtainedSmilesSustainable;
    if (_cursorIndexOfObtainedSmilesSustainable == -1) {
      _tmpObtainedSmilesSustainable = 0;
    } else {
      _tmpObtainedSmilesSustainable = cursor.getInt(_cursorIndexOfObtainedSmilesSustainable);
    }
    final int _tmpRequiredSmilesSocial;
    if (_cursorIndexOfRequiredSmilesSocial == -1) {
      _tmpRequiredSmilesSocial = 0;
    } else {
      _tmpRequiredSmilesSocial = cursor.getInt(_cursorIndexOfRequiredSmilesSocial);
    }
    final int _tmpRequiredSmilesSafety;
    if (_cursorIndexOfRequiredSmilesSafety == -1) {
      _tmpRequiredSmilesSafety = 0;
    } else {
      _tmpRequiredSmilesSafety = cursor.getInt(_cursorIndexOfRequiredSmilesSafety);
    }
    final int _tmpRequiredSmilesSustainable;
    if (_cursorIndexOfRequiredSmilesSustainable == -1) {
      _tmpRequiredSmilesSustainable = 0;
    } else {
      _tmpRequiredSmilesSustainable = cursor.getInt(_cursorIndexOfRequiredSmilesSustainable);
    }
    // Built in the same argument order as in getAll, so that both read paths fill each field from
    // the same column.
    _entity = new SmartMileModel(_tmpId,_tmpProgress,_tmpNextLevel,_tmpPendingSmiles,_tmpObtainedSmiles,_tmpObtainedSmilesSafety,_tmpObtainedSmilesSocial,_tmpObtainedSmilesSustainable,_tmpRequiredSmilesSocial,_tmpRequiredSmilesSafety,_tmpRequiredSmilesSustainable);
    return _entity;
  }
}
