/*
 * Stores and reads UserModel rows in user_model_table through Room. The constructor builds the
 * insert, delete and update adapters once, and every method uses them against the shared __db.
 * Each suspend write runs its single adapter call inside its own transaction through
 * CoroutinesRoom.execute. getUser is a blocking read that maps at most one row and fails on a
 * missing column. rowQuery maps every row of a query the caller builds, and its lenient converter
 * turns absent or NULL columns into null or 0.
 */
package com.example.dsroom.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.dsroom.entity.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of UserDao over user_model_table, keyed by id (not generated, so one
 * session row is replaced on every insert with id 0). getUser reads one row, or null when the
 * table is empty.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The database that all adapters and queries in this class run on, and on which every
  // transaction begins and ends.
  private final RoomDatabase __db;

  // Shared by all three insert overloads, so a batch binds and runs the same statement once per
  // element.
  private final EntityInsertionAdapter<UserModel> __insertionAdapterOfUserModel;

  private final EntityDeletionOrUpdateAdapter<UserModel> __deletionAdapterOfUserModel;

  private final EntityDeletionOrUpdateAdapter<UserModel> __updateAdapterOfUserModel;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserModel = new EntityInsertionAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as given, with no nullif, so an id of 0 is stored as 0. INSERT OR
        // REPLACE then overwrites any row with a conflicting key instead of failing.
        return "INSERT OR REPLACE INTO `user_model_table` (`id`,`ds_user_id`,`name`,`password`,`social_id`,`token_code`,`token_third_party`,`type_user`,`last_trip_date`,`smartphone_config_id`,`last_configuration_update`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        stmt.bindLong(1, value.getId());
        // Each nullable String column takes an explicit bindNull when its value is null, because
        // bindString is only given non-null values.
        if (value.getDsUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDsUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        // socialId, typeUser and smartphoneConfigId are primitive ints bound as longs, so they
        // need no null check.
        stmt.bindLong(5, value.getSocialId());
        if (value.getTokenCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTokenCode());
        }
        if (value.getTokenThirdParty() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTokenThirdParty());
        }
        stmt.bindLong(8, value.getTypeUser());
        if (value.getLastTripDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastTripDate());
        }
        stmt.bindLong(10, value.getSmartphoneConfigId());
        if (value.getLastConfigurationUpdate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastConfigurationUpdate());
        }
      }
    };
    this.__deletionAdapterOfUserModel = new EntityDeletionOrUpdateAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched; if no row has that id, nothing is removed and no error is
        // raised.
        return "DELETE FROM `user_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfUserModel = new EntityDeletionOrUpdateAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE take the same id, so the key never changes. UPDATE OR ABORT stops the
        // statement if a constraint fails.
        return "UPDATE OR ABORT `user_model_table` SET `id` = ?,`ds_user_id` = ?,`name` = ?,`password` = ?,`social_id` = ?,`token_code` = ?,`token_third_party` = ?,`type_user` = ?,`last_trip_date` = ?,`smartphone_config_id` = ?,`last_configuration_update` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        // Indices 1 to 11 repeat the insert binding, and the same null rules apply to the String
        // columns.
        stmt.bindLong(1, value.getId());
        if (value.getDsUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDsUserId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        stmt.bindLong(5, value.getSocialId());
        if (value.getTokenCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTokenCode());
        }
        if (value.getTokenThirdParty() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTokenThirdParty());
        }
        stmt.bindLong(8, value.getTypeUser());
        if (value.getLastTripDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLastTripDate());
        }
        stmt.bindLong(10, value.getSmartphoneConfigId());
        if (value.getLastConfigurationUpdate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastConfigurationUpdate());
        }
        // Index 12 fills WHERE id with the value also set at index 1. An unknown id changes zero
        // rows.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  @Override
  public Object insert(final UserModel obj, final Continuation<? super Unit> continuation) {
    // true runs the Callable as a transaction on a background executor, and the result reaches the
    // caller through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final UserModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole array is written in one transaction, so one failing element undoes the rows
          // written before it.
          __insertionAdapterOfUserModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<? extends UserModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Like the array form, the list commits as a whole or not at all; an empty list commits
          // nothing.
          __insertionAdapterOfUserModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final UserModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds only the model's id into the DELETE and runs it.
          __deletionAdapterOfUserModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final UserModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds all twelve values and updates the row whose id equals the model's id.
          __updateAdapterOfUserModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public UserModel getUser() {
    // There is no ORDER BY, so when the table holds several rows, the one returned is whichever
    // SQLite yields first.
    final String _sql = "SELECT * FROM user_model_table LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's check that this blocking read is not called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column must exist in the result, or this throws before the row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ds_user_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfSocialId = CursorUtil.getColumnIndexOrThrow(_cursor, "social_id");
      final int _cursorIndexOfTokenCode = CursorUtil.getColumnIndexOrThrow(_cursor, "token_code");
      final int _cursorIndexOfTokenThirdParty = CursorUtil.getColumnIndexOrThrow(_cursor, "token_third_party");
      final int _cursorIndexOfTypeUser = CursorUtil.getColumnIndexOrThrow(_cursor, "type_user");
      final int _cursorIndexOfLastTripDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_trip_date");
      final int _cursorIndexOfSmartphoneConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "smartphone_config_id");
      final int _cursorIndexOfLastConfigurationUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_configuration_update");
      final UserModel _result;
      // moveToFirst is false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDsUserId;
        // Each String column is checked with isNull so that a NULL in the database comes back as a
        // Java null.
        if (_cursor.isNull(_cursorIndexOfDsUserId)) {
          _tmpDsUserId = null;
        } else {
          _tmpDsUserId = _cursor.getString(_cursorIndexOfDsUserId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        final int _tmpSocialId;
        // Primitive columns are read directly, without a null check.
        _tmpSocialId = _cursor.getInt(_cursorIndexOfSocialId);
        final String _tmpTokenCode;
        if (_cursor.isNull(_cursorIndexOfTokenCode)) {
          _tmpTokenCode = null;
        } else {
          _tmpTokenCode = _cursor.getString(_cursorIndexOfTokenCode);
        }
        final String _tmpTokenThirdParty;
        if (_cursor.isNull(_cursorIndexOfTokenThirdParty)) {
          _tmpTokenThirdParty = null;
        } else {
          _tmpTokenThirdParty = _cursor.getString(_cursorIndexOfTokenThirdParty);
        }
        final int _tmpTypeUser;
        _tmpTypeUser = _cursor.getInt(_cursorIndexOfTypeUser);
        final String _tmpLastTripDate;
        if (_cursor.isNull(_cursorIndexOfLastTripDate)) {
          _tmpLastTripDate = null;
        } else {
          _tmpLastTripDate = _cursor.getString(_cursorIndexOfLastTripDate);
        }
        final int _tmpSmartphoneConfigId;
        _tmpSmartphoneConfigId = _cursor.getInt(_cursorIndexOfSmartphoneConfigId);
        final String _tmpLastConfigurationUpdate;
        if (_cursor.isNull(_cursorIndexOfLastConfigurationUpdate)) {
          _tmpLastConfigurationUpdate = null;
        } else {
          _tmpLastConfigurationUpdate = _cursor.getString(_cursorIndexOfLastConfigurationUpdate);
        }
        // Argument order must follow the UserModel constructor, in the same order as the insert
        // binding.
        _result = new UserModel(_tmpId,_tmpDsUserId,_tmpName,_tmpPassword,_tmpSocialId,_tmpTokenCode,_tmpTokenThirdParty,_tmpTypeUser,_tmpLastTripDate,_tmpSmartphoneConfigId,_tmpLastConfigurationUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends UserModel>> continuation) {
    // This signal goes to both CoroutinesRoom and the query, so cancelling the calling coroutine
    // can stop the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction and suspends the caller instead of blocking it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends UserModel>>() {
      @Override
      public List<? extends UserModel> call() throws Exception {
        // The caller's query may return any subset of columns, so mapping is left to the lenient
        // converter.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          // An empty result gives an empty list, not null.
          final List<UserModel> _result = new ArrayList<UserModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserModel _item;
            // Column indices are looked up again for every row, because the converter takes only
            // the cursor.
            _item = __entityCursorConverter_comExampleDsroomEntityUserModel(_cursor);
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
    // Every column is a String or a primitive, so no type converter classes are needed.
    return Collections.emptyList();
  }

  private UserModel __entityCursorConverter_comExampleDsroomEntityUserModel(final Cursor cursor) {
    final UserModel _entity;
    // getColumnIndex returns -1 for a column the query did not select, rather than throwing.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfDsUserId = cursor.getColumnIndex("ds_user_id");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfPassword = cursor.getColumnIndex("password");
    final int _cursorIndexOfSocialId = cursor.getColumnIndex("social_id");
    final int _cursorIndexOfTokenCode = cursor.getColumnIndex("token_code");
    final int _cursorIndexOfTokenThirdParty = cursor.getColumnIndex("token_third_party");
    final int _cursorIndexOfTypeUser = cursor.getColumnIndex("type_user");
    final int _cursorIndexOfLastTripDate = cursor.getColumnIndex("last_trip_date");
    final int _cursorIndexOfSmartphoneConfigId = cursor.getColumnIndex("smartphone_config_id");
    final int _cursorIndexOfLastConfigurationUpdate = cursor.getColumnIndex("last_configuration_update");
    final long _tmpId;
    // A missing id column becomes 0.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final String _tmpDsUserId;
    // The -1 test comes first and short-circuits the check, so isNull is never called with a
    // missing index. Either case, absent or NULL, gives null.
    if (_cursorIndexOfDsUserId == -1 || cursor.isNull(_cursorIndexOfDsUserId)) {
      _tmpDsUserId = null;
    } else {
      _tmpDsUserId = cursor.getString(_cursorIndexOfDsUserId);
    }
    final String _tmpName;
    if (_cursorIndexOfName == -1 || cursor.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final String _tmpPassword;
    if (_cursorIndexOfPassword == -1 || cursor.isNull(_cursorIndexOfPassword)) {
      _tmpPassword = null;
    } else {
      _tmpPassword = cursor.getString(_cursorIndexOfPassword);
    }
    final int _tmpSocialId;
    // Absent int columns default to 0. For example, SELECT name FROM user_model_table gives models
    // with socialId, typeUser and smartphoneConfigId all 0 and every other String null.
    if (_cursorIndexOfSocialId == -1) {
      _tmpSocialId = 0;
    } else {
      _tmpSocialId = cursor.getInt(_cursorIndexOfSocialId);
    }
    final String _tmpTokenCode;
    if (_cursorIndexOfTokenCode == -1 || cursor.isNull(_cursorIndexOfTokenCode)) {
      _tmpTokenCode = null;
    } else {
      _tmpTokenCode = cursor.getString(_cursorIndexOfTokenCode);
    }
    final String _tmpTokenThirdParty;
    if (_cursorIndexOfTokenThirdParty == -1 || cursor.isNull(_cursorIndexOfTokenThirdParty)) {
      _tmpTokenThirdParty = null;
    } else {
      _tmpTokenThirdParty = cursor.getString(_cursorIndexOfTokenThirdParty);
    }
    final int _tmpTypeUser;
    if (_cursorIndexOfTypeUser == -1) {
      _tmpTypeUser = 0;
    } else {
      _tmpTypeUser = cursor.getInt(_cursorIndexOfTypeUser);
    }
    final String _tmpLastTripDate;
    if (_cursorIndexOfLastTripDate == -1 || cursor.isNull(_cursorIndexOfLastTripDate)) {
      _tmpLastTripDate = null;
    } else {
      _tmpLastTripDate = cursor.getString(_cursorIndexOfLastTripDate);
    }
    final int _tmpSmartphoneConfigId;
    if (_cursorIndexOfSmartphoneConfigId == -1) {
      _tmpSmartphoneConfigId = 0;
    } else {
      _tmpSmartphoneConfigId = cursor.getInt(_cursorIndexOfSmartphoneConfigId);
    }
    final String _tmpLastConfigurationUpdate;
    if (_cursorIndexOfLastConfigurationUpdate == -1 || cursor.isNull(_cursorIndexOfLastConfigurationUpdate)) {
      _tmpLastConfigurationUpdate = null;
    } else {
      _tmpLastConfigurationUpdate = cursor.getString(_cursorIndexOfLastConfigurationUpdate);
    }
    // Built in the same argument order as getUser, so that both read paths fill each field from
    // the same column.
    _entity = new UserModel(_tmpId,_tmpDsUserId,_tmpName,_tmpPassword,_tmpSocialId,_tmpTokenCode,_tmpTokenThirdParty,_tmpTypeUser,_tmpLastTripDate,_tmpSmartphoneConfigId,_tmpLastConfigurationUpdate);
    return _entity;
  }
}
