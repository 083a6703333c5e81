/*
 * Persists BiscuitScoreModel rows through Room. The constructor compiles four SQL templates once
 * against the shared RoomDatabase: insert, delete, update and clear-all. Each write method runs
 * one of these templates inside a transaction through CoroutinesRoom. On the read side, getAll
 * maps a fixed SELECT * strictly by column name. rowQuery instead sends each row of a
 * caller-supplied query through a lenient converter, which fills in defaults for columns the query
 * did not select. Every method goes through the single database handle given to the constructor.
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

import com.example.dsroom.entity.BiscuitScoreModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of BiscuitScoreDao over biscuit_score_model_table. An id of 0 gets a new
 * row id on insert.
 * Writes are suspend functions, each in its own transaction; the list reads block the calling
 * thread, and rowQuery maps the rows of a query the caller builds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BiscuitScoreDao_Impl implements BiscuitScoreDao {
  // Database that every statement, adapter and transaction in this class runs against; the
  // adapters below are bound to this same instance.
  private final RoomDatabase __db;

  // Because the insert uses OR REPLACE, an entity whose nonzero id already exists overwrites that
  // row instead of failing on the key.
  private final EntityInsertionAdapter<BiscuitScoreModel> __insertionAdapterOfBiscuitScoreModel;

  // Deletes by id alone, so the other fields of the entity passed in play no part in choosing the
  // row.
  private final EntityDeletionOrUpdateAdapter<BiscuitScoreModel> __deletionAdapterOfBiscuitScoreModel;

  // Rewrites all seven columns of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<BiscuitScoreModel> __updateAdapterOfBiscuitScoreModel;

  // One compiled DELETE kept for reuse; each use must acquire it and then release it, as deleteAll
  // does.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BiscuitScoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBiscuitScoreModel = new EntityInsertionAdapter<BiscuitScoreModel>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in column order, which bind must fill at the same positions. Example:
        // id 0 becomes NULL through nullif, so SQLite picks the key; id 12 is kept and replaces
        // any existing row 12.
        return "INSERT OR REPLACE INTO `biscuit_score_model_table` (`id`,`monthId`,`imagePath`,`score`,`scoreAbsolute`,`imageAbsolute`,`apkId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiscuitScoreModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMonthId());
        // The three text columns can hold NULL and need an explicit bindNull; the numeric columns
        // are bound unconditionally as longs.
        if (value.getImagePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImagePath());
        }
        stmt.bindLong(4, value.getScore());
        stmt.bindLong(5, value.getScoreAbsolute());
        if (value.getImageAbsolute() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageAbsolute());
        }
        if (value.getApkId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getApkId());
        }
      }
    };
    this.__deletionAdapterOfBiscuitScoreModel = new EntityDeletionOrUpdateAdapter<BiscuitScoreModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `biscuit_score_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiscuitScoreModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBiscuitScoreModel = new EntityDeletionOrUpdateAdapter<BiscuitScoreModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, and update then never reaches
        // setTransactionSuccessful, so the transaction rolls back. If no row has the id, nothing
        // changes and no error is raised.
        return "UPDATE OR ABORT `biscuit_score_model_table` SET `id` = ?,`monthId` = ?,`imagePath` = ?,`score` = ?,`scoreAbsolute` = ?,`imageAbsolute` = ?,`apkId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiscuitScoreModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMonthId());
        if (value.getImagePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImagePath());
        }
        stmt.bindLong(4, value.getScore());
        stmt.bindLong(5, value.getScoreAbsolute());
        if (value.getImageAbsolute() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageAbsolute());
        }
        if (value.getApkId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getApkId());
        }
        // The eighth placeholder is the WHERE key and carries the same id as parameter 1, so the
        // key column is rewritten with its own value and a row never moves to a new id.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM biscuit_score_model_table";
        return _query;
      }
    };
  }

  // The true flag sends the Callable to Room's transaction executor, and the suspend call
  // completes with Unit once the row is written.
  @Override
  public Object insert(final BiscuitScoreModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only after the adapter returns, so if the insert throws,
        // the transaction is left unmarked and endTransaction in finally rolls it back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBiscuitScoreModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // All elements of the array share one transaction, so a failure on any element discards the rows
  // already inserted from the same array. An empty array commits an empty transaction.
  @Override
  public Object insert(final BiscuitScoreModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBiscuitScoreModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The list is inserted in iteration order within one transaction; a later element with the same
  // nonzero id replaces an earlier one.
  @Override
  public Object insert(final List<? extends BiscuitScoreModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBiscuitScoreModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row matching obj's id; if no row has that id, nothing is deleted and the call
  // still completes normally.
  @Override
  public Object delete(final BiscuitScoreModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfBiscuitScoreModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes obj over the stored row that has the same id, in its own transaction; failure and
  // no-match behave as described at the update template.
  @Override
  public Object update(final BiscuitScoreModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfBiscuitScoreModel.handle(obj);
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
        // The shared statement is acquired before the transaction opens and released only after
        // endTransaction. It therefore goes back for reuse whether the delete commits or throws.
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

  // Blocking read of the whole table. Under Room's default settings this must run off the main
  // thread, and it returns an empty list rather than null when the table is empty.
  @Override
  public List<BiscuitScoreModel> getAll() {
    final String _sql = "SELECT * FROM biscuit_score_model_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws IllegalStateException here if this blocking read is attempted from inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. The OrThrow form makes a
      // missing or renamed column fail here instead of reading the wrong cell.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMonthId = CursorUtil.getColumnIndexOrThrow(_cursor, "monthId");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfScoreAbsolute = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreAbsolute");
      final int _cursorIndexOfImageAbsolute = CursorUtil.getColumnIndexOrThrow(_cursor, "imageAbsolute");
      final int _cursorIndexOfApkId = CursorUtil.getColumnIndexOrThrow(_cursor, "apkId");
      // getCount presizes the list to the number of rows the cursor holds.
      final List<BiscuitScoreModel> _result = new ArrayList<BiscuitScoreModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BiscuitScoreModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpMonthId;
        _tmpMonthId = _cursor.getInt(_cursorIndexOfMonthId);
        final String _tmpImagePath;
        // isNull is checked before reading, so a NULL text cell becomes a null field, as it is for
        // imageAbsolute and apkId below.
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _tmpImagePath = null;
        } else {
          _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final int _tmpScoreAbsolute;
        _tmpScoreAbsolute = _cursor.getInt(_cursorIndexOfScoreAbsolute);
        final String _tmpImageAbsolute;
        if (_cursor.isNull(_cursorIndexOfImageAbsolute)) {
          _tmpImageAbsolute = null;
        } else {
          _tmpImageAbsolute = _cursor.getString(_cursorIndexOfImageAbsolute);
        }
        final String _tmpApkId;
        if (_cursor.isNull(_cursorIndexOfApkId)) {
          _tmpApkId = null;
        } else {
          _tmpApkId = _cursor.getString(_cursorIndexOfApkId);
        }
        _item = new BiscuitScoreModel(_tmpId,_tmpMonthId,_tmpImagePath,_tmpScore,_tmpScoreAbsolute,_tmpImageAbsolute,_tmpApkId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor close and statement release run on every path. release hands the RoomSQLiteQuery
      // back to Room for reuse, so _statement must not be touched after this.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the caller's query outside a transaction. The cancellation signal is handed to
  // CoroutinesRoom, so cancelling the calling coroutine cancels the running query.
  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends BiscuitScoreModel>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends BiscuitScoreModel>>() {
      @Override
      public List<? extends BiscuitScoreModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<BiscuitScoreModel> _result = new ArrayList<BiscuitScoreModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BiscuitScoreModel _item;
            _item = __entityCursorConverter_comExampleDsroomEntityBiscuitScoreModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object came from the caller and is not
          // released.
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every column maps directly to long, int or String and no type
  // converter is involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Unlike getAll, this looks up columns for every row and tolerates absent ones, because a
  // caller's query may select only some columns. Example: a query selecting only id and score
  // yields monthId 0, scoreAbsolute 0 and null for all three text fields.
  private BiscuitScoreModel __entityCursorConverter_comExampleDsroomEntityBiscuitScoreModel(final Cursor cursor) {
    final BiscuitScoreModel _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfMonthId = cursor.getColumnIndex("monthId");
    final int _cursorIndexOfImagePath = cursor.getColumnIndex("imagePath");
    final int _cursorIndexOfScore = cursor.getColumnIndex("score");
    final int _cursorIndexOfScoreAbsolute = cursor.getColumnIndex("scoreAbsolute");
    final int _cursorIndexOfImageAbsolute = cursor.getColumnIndex("imageAbsolute");
    final int _cursorIndexOfApkId = cursor.getColumnIndex("apkId");
    final long _tmpId;
    // An index of -1 means the query did not return this column, and numeric fields then default
    // to 0.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final int _tmpMonthId;
    if (_cursorIndexOfMonthId == -1) {
      _tmpMonthId = 0;
    } else {
      _tmpMonthId = cursor.getInt(_cursorIndexOfMonthId);
    }
    final String _tmpImagePath;
    // The || short-circuits, so isNull is never called with an index of -1.
    if (_cursorIndexOfImagePath == -1 || cursor.isNull(_cursorIndexOfImagePath)) {
      _tmpImagePath = null;
    } else {
      _tmpImagePath = cursor.getString(_cursorIndexOfImagePath);
    }
    final int _tmpScore;
    if (_cursorIndexOfScore == -1) {
      _tmpScore = 0;
    } else {
      _tmpScore = cursor.getInt(_cursorIndexOfScore);
    }
    final int _tmpScoreAbsolute;
    if (_cursorIndexOfScoreAbsolute == -1) {
      _tmpScoreAbsolute = 0;
    } else {
      _tmpScoreAbsolute = cursor.getInt(_cursorIndexOfScoreAbsolute);
    }
    final String _tmpImageAbsolute;
    if (_cursorIndexOfImageAbsolute == -1 || cursor.isNull(_cursorIndexOfImageAbsolute)) {
      _tmpImageAbsolute = null;
    } else {
      _tmpImageAbsolute = cursor.getString(_cursorIndexOfImageAbsolute);
    }
    final String _tmpApkId;
    if (_cursorIndexOfApkId == -1 || cursor.isNull(_cursorIndexOfApkId)) {
      _tmpApkId = null;
    } else {
      _tmpApkId = cursor.getString(_cursorIndexOfApkId);
    }
    _entity = new BiscuitScoreModel(_tmpId,_tmpMonthId,_tmpImagePath,_tmpScore,_tmpScoreAbsolute,_tmpImageAbsolute,_tmpApkId);
    return _entity;
  }
}
