/*
 * Maps AchievementModel objects to and from rows of achievement_model_table through Room. The
 * constructor builds an insert adapter, a delete adapter, an update adapter and a shared
 * delete-all statement against the given database. Each suspend write wraps one of them in a
 * Callable that CoroutinesRoom runs between beginTransaction and endTransaction. getAll maps rows
 * using strict column lookups, while rowQuery maps them with a lenient converter that tolerates
 * missing columns. One column order (id, tripID, callToAction, icon, description, title, label,
 * isBig) ties together the SQL strings, the bind indices and the constructor arguments, so
 * changing it in one place means changing it in all three.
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

import com.example.dsroom.entity.AchievementModel;
import com.example.dsroom.entity.CallToActionModel;
import com.example.dsroom.entity.convert.CallToActionTypeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of AchievementDao over achievement_model_table. callToAction is stored as
 * JSON text through CallToActionTypeConverters; an id of 0 gets a new row id on insert.
 * Writes are suspend functions, each in its own transaction; the list reads block the calling
 * thread, and rowQuery maps the rows of a query the caller builds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AchievementDao_Impl implements AchievementDao {
  // Database that every adapter and statement is bound to; its transaction methods also bracket
  // every write below.
  private final RoomDatabase __db;

  // Built once and reused by all three insert overloads; binds eight values in the order the
  // INSERT lists its columns.
  private final EntityInsertionAdapter<AchievementModel> __insertionAdapterOfAchievementModel;

  // Matches rows by primary key only; the other fields of the model passed in play no part in
  // choosing which row is removed.
  private final EntityDeletionOrUpdateAdapter<AchievementModel> __deletionAdapterOfAchievementModel;

  // Rewrites every column of the row whose id equals the model's id.
  private final EntityDeletionOrUpdateAdapter<AchievementModel> __updateAdapterOfAchievementModel;

  // Holds the deleteAll statement, which is taken with acquire and returned with release so one
  // compiled statement serves repeated calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AchievementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAchievementModel = new EntityInsertionAdapter<AchievementModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into SQL NULL. With OR REPLACE, a new row whose key
        // clashes with an existing one removes that row first, so inserting two models with id 7
        // leaves one row with id 7 holding the second model's values.
        return "INSERT OR REPLACE INTO `achievement_model_table` (`id`,`tripID`,`callToAction`,`icon`,`description`,`title`,`label`,`isBig`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementModel value) {
        // Parameter indices are 1-based and follow the column list: 1 is id, 2 is tripID, 3 is
        // callToAction, and so on up to 8 for isBig.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripID());
        // A null result from the converter is stored as SQL NULL, not as text.
        final String _tmp = CallToActionTypeConverters.someObjectListToString(value.getCallToAction());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Each nullable text field is stored as SQL NULL when its getter returns null, and as its
        // string otherwise.
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLabel());
        }
        final int _tmp_1;
        // isBig is stored as an integer, 1 for true and 0 for false; reads map any nonzero value
        // back to true.
        _tmp_1 = value.isBig() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfAchievementModel = new EntityDeletionOrUpdateAdapter<AchievementModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a model whose id has no stored row deletes nothing.
        return "DELETE FROM `achievement_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAchievementModel = new EntityDeletionOrUpdateAdapter<AchievementModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure end this statement with an error, and the enclosing
        // transaction then rolls back. Parameters one to eight carry the new values and the ninth
        // selects the row; both read getId, so update never changes a row's id.
        return "UPDATE OR ABORT `achievement_model_table` SET `id` = ?,`tripID` = ?,`callToAction` = ?,`icon` = ?,`description` = ?,`title` = ?,`label` = ?,`isBig` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripID());
        final String _tmp = CallToActionTypeConverters.someObjectListToString(value.getCallToAction());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLabel());
        }
        final int _tmp_1;
        _tmp_1 = value.isBig() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // Ninth parameter fills the WHERE clause; when no row has this id, the update changes
        // nothing and raises no error.
        stmt.bindLong(9, value.getId());
      }
    };
    // The statement takes no parameters, so the same compiled statement can serve every deleteAll
    // call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM achievement_model_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AchievementModel obj, final Continuation<? super Unit> continuation) {
    // true asks CoroutinesRoom to run the callable as a transactional write; the Kotlin caller
    // suspends on the continuation until the callable finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls back, so no partial write is left.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAchievementModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final AchievementModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole array goes in one transaction, so if any element fails none of them remain;
          // an empty array inserts nothing and commits.
          __insertionAdapterOfAchievementModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<? extends AchievementModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with the array form, one transaction covers the whole list, so a failure partway
          // through also undoes rows already inserted.
          __insertionAdapterOfAchievementModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AchievementModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows removed, and that number is discarded here, so
          // callers cannot tell whether a row existed.
          __deletionAdapterOfAchievementModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final AchievementModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As in delete, the changed-row count returned by handle is dropped.
          __updateAdapterOfAchievementModel.handle(obj);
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
        // Acquired before the transaction starts and released in finally after it ends, so the
        // statement is returned whether the delete succeeds or fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Removes all rows in one statement; on an empty table it succeeds and changes nothing.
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
  public List<AchievementModel> getAll() {
    final String _sql = "SELECT * FROM achievement_model_table";
    // No bind arguments; the pooled query object goes back through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups throw when the cursor lacks a column, so getAll fails loudly if the table
      // does not have all eight names, unlike rowQuery's converter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTripID = CursorUtil.getColumnIndexOrThrow(_cursor, "tripID");
      final int _cursorIndexOfCallToAction = CursorUtil.getColumnIndexOrThrow(_cursor, "callToAction");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfIsBig = CursorUtil.getColumnIndexOrThrow(_cursor, "isBig");
      // The row count sizes the list up front; an empty table gives an empty list, never null.
      final List<AchievementModel> _result = new ArrayList<AchievementModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AchievementModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripID;
        _tmpTripID = _cursor.getLong(_cursorIndexOfTripID);
        final CallToActionModel _tmpCallToAction;
        final String _tmp;
        // Tested first so that a NULL column reaches the converter as a Java null rather than as
        // text.
        if (_cursor.isNull(_cursorIndexOfCallToAction)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCallToAction);
        }
        // CallToActionTypeConverters decides what a null string becomes.
        _tmpCallToAction = CallToActionTypeConverters.stringToSomeObject(_tmp);
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final boolean _tmpIsBig;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBig);
        // A stored 1 reads as true and a stored 0 as false, as does any other nonzero value as
        // true.
        _tmpIsBig = _tmp_1 != 0;
        // Constructor arguments follow the same eight-column order as the INSERT.
        _item = new AchievementModel(_tmpId,_tmpTripID,_tmpCallToAction,_tmpIcon,_tmpDescription,_tmpTitle,_tmpLabel,_tmpIsBig);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, and both steps run even when
      // mapping throws.
      _statement.release();
    }
  }

  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends AchievementModel>> continuation) {
    // This signal lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without an enclosing transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends AchievementModel>>() {
      @Override
      public List<? extends AchievementModel> call() throws Exception {
        // The query comes from the caller, who keeps ownership of it; it is not released here.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<AchievementModel> _result = new ArrayList<AchievementModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AchievementModel _item;
            // Uses the lenient converter because the caller's query does not have to return all
            // eight columns.
            _item = __entityCursorConverter_comExampleDsroomEntityAchievementModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Empty list: this DAO needs no converter objects supplied at runtime, because it calls
  // CallToActionTypeConverters through static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private AchievementModel __entityCursorConverter_comExampleDsroomEntityAchievementModel(final Cursor cursor) {
    final AchievementModel _entity;
    // getColumnIndex returns -1 for an absent column instead of throwing, and each field below
    // then falls back to 0, null or false. For example, SELECT id, title FROM
    // achievement_model_table yields models with tripID 0, callToAction null, icon null and isBig
    // false.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfTripID = cursor.getColumnIndex("tripID");
    final int _cursorIndexOfCallToAction = cursor.getColumnIndex("callToAction");
    final int _cursorIndexOfIcon = cursor.getColumnIndex("icon");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("description");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("title");
    final int _cursorIndexOfLabel = cursor.getColumnIndex("label");
    final int _cursorIndexOfIsBig = cursor.getColumnIndex("isBig");
    final long _tmpId;
    // A missing id column gives 0, the same value that insert treats as having no id yet.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final long _tmpTripID;
    if (_cursorIndexOfTripID == -1) {
      _tmpTripID = 0;
    } else {
      _tmpTripID = cursor.getLong(_cursorIndexOfTripID);
    }
    final CallToActionModel _tmpCallToAction;
    // An absent column skips the converter and leaves callToAction null; a present column holding
    // NULL still goes through the converter.
    if (_cursorIndexOfCallToAction == -1) {
      _tmpCallToAction = null;
    } else {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfCallToAction)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfCallToAction);
      }
      _tmpCallToAction = CallToActionTypeConverters.stringToSomeObject(_tmp);
    }
    final String _tmpIcon;
    // Order matters in this condition: isNull is only called once the index is known to be valid.
    if (_cursorIndexOfIcon == -1 || cursor.isNull(_cursorIndexOfIcon)) {
      _tmpIcon = null;
    } else {
      _tmpIcon = cursor.getString(_cursorIndexOfIcon);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription == -1 || cursor.isNull(_cursorIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = cursor.getString(_cursorIndexOfDescription);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1 || cursor.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpLabel;
    if (_cursorIndexOfLabel == -1 || cursor.isNull(_cursorIndexOfLabel)) {
      _tmpLabel = null;
    } else {
      _tmpLabel = cursor.getString(_cursorIndexOfLabel);
    }
    final boolean _tmpIsBig;
    // A missing isBig column reads as false.
    if (_cursorIndexOfIsBig == -1) {
      _tmpIsBig = false;
    } else {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsBig);
      _tmpIsBig = _tmp_1 != 0;
    }
    // Same argument order as the models built in getAll.
    _entity = new AchievementModel(_tmpId,_tmpTripID,_tmpCallToAction,_tmpIcon,_tmpDescription,_tmpTitle,_tmpLabel,_tmpIsBig);
    return _entity;
  }
}
