/*
 * Maps BiscuitActivityModel objects to and from rows of biscuit_activity_model_table, which has an
 * id column plus four text columns: today, week, month and absolute. The constructor prepares
 * insert, delete and update adapters and a shared delete-all statement on the given database. The
 * suspend write methods run these through CoroutinesRoom between beginTransaction and
 * endTransaction. getAll reads with strict column lookups, while rowQuery runs a caller's query
 * and fills any missing column with 0 or null. The order id, today, week, month, absolute must
 * stay the same across the SQL strings, the bind indices and the model constructor.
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

import com.example.dsroom.entity.BiscuitActivityModel;
import com.example.dsroom.entity.DataScoreModel;
import com.example.dsroom.entity.convert.DataScoreTypeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of BiscuitActivityDao over biscuit_activity_model_table. The four
 * DataScoreModel periods are stored as JSON text through DataScoreTypeConverters.
 * Writes are suspend functions, each in its own transaction; the list reads block the calling
 * thread, and rowQuery maps the rows of a query the caller builds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BiscuitActivityDao_Impl implements BiscuitActivityDao {
  // Database shared by every adapter and statement here; its transaction calls wrap each write.
  private final RoomDatabase __db;

  // Reused by the single, array and list insert methods; binds five values in the INSERT's column
  // order.
  private final EntityInsertionAdapter<BiscuitActivityModel> __insertionAdapterOfBiscuitActivityModel;

  // Selects the row by id alone; the four score fields of the model passed in do not matter.
  private final EntityDeletionOrUpdateAdapter<BiscuitActivityModel> __deletionAdapterOfBiscuitActivityModel;

  // Overwrites all five columns of the row that has the model's id.
  private final EntityDeletionOrUpdateAdapter<BiscuitActivityModel> __updateAdapterOfBiscuitActivityModel;

  // Compiled DELETE for deleteAll, borrowed with acquire and handed back with release on each
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BiscuitActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBiscuitActivityModel = new EntityInsertionAdapter<BiscuitActivityModel>(__db) {
      @Override
      public String createQuery() {
        // A bound id of 0 becomes NULL through nullif. A nonzero id that clashes with a stored key
        // makes OR REPLACE remove the old row before writing the new one, so inserting id 3 over
        // an existing id 3 leaves the new values in place.
        return "INSERT OR REPLACE INTO `biscuit_activity_model_table` (`id`,`today`,`week`,`month`,`absolute`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiscuitActivityModel value) {
        // Index 1 is id, and indices 2 to 5 are today, week, month and absolute, in that order.
        stmt.bindLong(1, value.getId());
        // Each period is turned into a string by DataScoreTypeConverters; a null result is bound
        // as SQL NULL, so a model with week absent stores NULL in the week column while the other
        // periods keep their text.
        final String _tmp = DataScoreTypeConverters.someObjectListToString(value.getToday());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = DataScoreTypeConverters.someObjectListToString(value.getWeek());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = DataScoreTypeConverters.someObjectListToString(value.getMonth());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = DataScoreTypeConverters.someObjectListToString(value.getAbsolute());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
      }
    };
    this.__deletionAdapterOfBiscuitActivityModel = new EntityDeletionOrUpdateAdapter<BiscuitActivityModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so deleting a model whose id matches no row changes nothing.
        return "DELETE FROM `biscuit_activity_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiscuitActivityModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBiscuitActivityModel = new EntityDeletionOrUpdateAdapter<BiscuitActivityModel>(__db) {
      @Override
      public String createQuery() {
        // A constraint failure under OR ABORT stops this statement and lets the transaction roll
        // back. The SET part takes the same id as the WHERE part, so update never moves a row to a
        // new id.
        return "UPDATE OR ABORT `biscuit_activity_model_table` SET `id` = ?,`today` = ?,`week` = ?,`month` = ?,`absolute` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiscuitActivityModel value) {
        stmt.bindLong(1, value.getId());
        final String _tmp = DataScoreTypeConverters.someObjectListToString(value.getToday());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = DataScoreTypeConverters.someObjectListToString(value.getWeek());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = DataScoreTypeConverters.someObjectListToString(value.getMonth());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = DataScoreTypeConverters.someObjectListToString(value.getAbsolute());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        // The sixth parameter is the WHERE id; if no stored row matches, the update silently
        // affects zero rows.
        stmt.bindLong(6, value.getId());
      }
    };
    // Has no parameters, so one compiled statement serves every deleteAll call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM biscuit_activity_model_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final BiscuitActivityModel obj, final Continuation<? super Unit> continuation) {
    // true marks this as a transactional write for CoroutinesRoom; the continuation resumes the
    // Kotlin caller with Unit when the callable finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction in finally commits only if setTransactionSuccessful was reached; an
        // exception from insert rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBiscuitActivityModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final BiscuitActivityModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All elements share one transaction, so a failing element undoes the rest; an empty
          // array commits with no change.
          __insertionAdapterOfBiscuitActivityModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<? extends BiscuitActivityModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list works like the array: one transaction, all rows or none.
          __insertionAdapterOfBiscuitActivityModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final BiscuitActivityModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle reports how many rows were deleted, but that count is thrown away, so the
          // caller cannot learn whether the row existed.
          __deletionAdapterOfBiscuitActivityModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final BiscuitActivityModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of updated rows is likewise discarded.
          __updateAdapterOfBiscuitActivityModel.handle(obj);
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
        // The statement is taken before the transaction begins and released only after
        // endTransaction, on both success and failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Releasing lets the next deleteAll call reuse the same compiled statement.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public List<BiscuitActivityModel> getAll() {
    final String _sql = "SELECT * FROM biscuit_activity_model_table";
    // The pooled query has no arguments and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if any of the five columns is missing from the result, so a mismatched table makes
      // getAll fail rather than return partial models.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToday = CursorUtil.getColumnIndexOrThrow(_cursor, "today");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfAbsolute = CursorUtil.getColumnIndexOrThrow(_cursor, "absolute");
      // The list is sized by the row count; an empty table gives an empty list.
      final List<BiscuitActivityModel> _result = new ArrayList<BiscuitActivityModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BiscuitActivityModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final DataScoreModel _tmpToday;
        final String _tmp;
        // A NULL column is passed to the converter as a Java null rather than read as text.
        if (_cursor.isNull(_cursorIndexOfToday)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfToday);
        }
        // DataScoreTypeConverters decides what a null or malformed string turns into.
        _tmpToday = DataScoreTypeConverters.stringToSomeObject(_tmp);
        final DataScoreModel _tmpWeek;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfWeek)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfWeek);
        }
        _tmpWeek = DataScoreTypeConverters.stringToSomeObject(_tmp_1);
        final DataScoreModel _tmpMonth;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMonth)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfMonth);
        }
        _tmpMonth = DataScoreTypeConverters.stringToSomeObject(_tmp_2);
        final DataScoreModel _tmpAbsolute;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAbsolute)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAbsolute);
        }
        _tmpAbsolute = DataScoreTypeConverters.stringToSomeObject(_tmp_3);
        // Argument order matches the column order used by the INSERT.
        _item = new BiscuitActivityModel(_tmpId,_tmpToday,_tmpWeek,_tmpMonth,_tmpAbsolute);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed first, then the pooled query is returned; both steps run even if a
      // converter throws.
      _statement.release();
    }
  }

  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends BiscuitActivityModel>> continuation) {
    // Cancelling the calling coroutine triggers this signal and stops the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read does not open a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends BiscuitActivityModel>>() {
      @Override
      public List<? extends BiscuitActivityModel> call() throws Exception {
        // The caller builds and owns the query, so it is not released here, and it may select only
        // some columns.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<BiscuitActivityModel> _result = new ArrayList<BiscuitActivityModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BiscuitActivityModel _item;
            // Each row goes through the lenient converter so that a partial column set still maps.
            _item = __entityCursorConverter_comExampleDsroomEntityBiscuitActivityModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Returns an empty list because no converter instances have to be supplied at runtime;
  // DataScoreTypeConverters is called statically.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private BiscuitActivityModel __entityCursorConverter_comExampleDsroomEntityBiscuitActivityModel(final Cursor cursor) {
    final BiscuitActivityModel _entity;
    // A column absent from the cursor yields index -1 rather than an exception. For example,
    // SELECT id, week FROM biscuit_activity_model_table gives models with today, month and
    // absolute null and week converted from its text.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfToday = cursor.getColumnIndex("today");
    final int _cursorIndexOfWeek = cursor.getColumnIndex("week");
    final int _cursorIndexOfMonth = cursor.getColumnIndex("month");
    final int _cursorIndexOfAbsolute = cursor.getColumnIndex("absolute");
    final long _tmpId;
    // A missing id column leaves id at 0.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final DataScoreModel _tmpToday;
    // An absent column skips the converter and gives null; a present column holding NULL is still
    // passed to the converter as null.
    if (_cursorIndexOfToday == -1) {
      _tmpToday = null;
    } else {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfToday)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfToday);
      }
      _tmpToday = DataScoreTypeConverters.stringToSomeObject(_tmp);
    }
    final DataScoreModel _tmpWeek;
    if (_cursorIndexOfWeek == -1) {
      _tmpWeek = null;
    } else {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfWeek)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(_cursorIndexOfWeek);
      }
      _tmpWeek = DataScoreTypeConverters.stringToSomeObject(_tmp_1);
    }
    final DataScoreModel _tmpMonth;
    if (_cursorIndexOfMonth == -1) {
      _tmpMonth = null;
    } else {
      final String _tmp_2;
      if (cursor.isNull(_cursorIndexOfMonth)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfMonth);
      }
      _tmpMonth = DataScoreTypeConverters.stringToSomeObject(_tmp_2);
    }
    final DataScoreModel _tmpAbsolute;
    if (_cursorIndexOfAbsolute == -1) {
      _tmpAbsolute = null;
    } else {
      final String _tmp_3;
      if (cursor.isNull(_cursorIndexOfAbsolute)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_cursorIndexOfAbsolute);
      }
      _tmpAbsolute = DataScoreTypeConverters.stringToSomeObject(_tmp_3);
    }
    // Constructed in the same order as in getAll.
    _entity = new BiscuitActivityModel(_tmpId,_tmpToday,_tmpWeek,_tmpMonth,_tmpAbsolute);
    return _entity;
  }
}
