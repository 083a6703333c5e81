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

import com.example.dsroom.entity.DeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for device_model_table. Writes run as suspending calls in their own transaction,
 * getAllDevices blocks the calling thread, and rowQuery maps any caller-supplied query.
 */
public final class DeviceDao_Impl implements DeviceDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DeviceModel> __insertionAdapterOfDeviceModel;

  private final EntityDeletionOrUpdateAdapter<DeviceModel> __deletionAdapterOfDeviceModel;

  private final EntityDeletionOrUpdateAdapter<DeviceModel> __updateAdapterOfDeviceModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDeviceModel = new EntityInsertionAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique key is removed and the new row written
        // in its place, so re-inserting a device never throws a constraint error.
        return "INSERT OR REPLACE INTO `device_model_table` (`language`,`uuid`,`latitude`,`longitude`,`imei`,`apkKey`,`appVersion`,`phoneModel`,`osVersion`,`registrationTimeZone`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceModel value) {
        // Placeholders 1 to 10 follow the column order in createQuery. Adding, removing or
        // reordering a column means changing both, or values land in the wrong column.
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        // Coordinates are primitives and are always bound. Only the string fields can be stored as
        // NULL.
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        if (value.getImei() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImei());
        }
        if (value.getApkKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getApkKey());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppVersion());
        }
        if (value.getPhoneModel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoneModel());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOsVersion());
        }
        if (value.getRegistrationTimeZone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRegistrationTimeZone());
        }
      }
    };
    this.__deletionAdapterOfDeviceModel = new EntityDeletionOrUpdateAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        // If uuid is null, "uuid = NULL" is never true in SQL, so nothing is deleted and no error
        // is raised.
        return "DELETE FROM `device_model_table` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceModel value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
      }
    };
    this.__updateAdapterOfDeviceModel = new EntityDeletionOrUpdateAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        // The row is found by the object's own uuid, so this can't change a row's uuid. If no row
        // matches, the update does nothing. OR ABORT makes a constraint violation throw, and the
        // transaction is then rolled back.
        return "UPDATE OR ABORT `device_model_table` SET `language` = ?,`uuid` = ?,`latitude` = ?,`longitude` = ?,`imei` = ?,`apkKey` = ?,`appVersion` = ?,`phoneModel` = ?,`osVersion` = ?,`registrationTimeZone` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceModel value) {
        if (value.getLanguage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLanguage());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        if (value.getImei() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImei());
        }
        if (value.getApkKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getApkKey());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppVersion());
        }
        if (value.getPhoneModel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoneModel());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOsVersion());
        }
        if (value.getRegistrationTimeZone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRegistrationTimeZone());
        }
        // Placeholder 11 is the WHERE uuid. It gets the same value as placeholder 2.
        if (value.getUuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUuid());
        }
      }
    };
    // One compiled statement is shared between calls. Each use must acquire it and then release
    // it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_model_table";
        return _query;
      }
    };
  }

  /**
   * The write runs inside a transaction. If the adapter throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public Object insert(final DeviceModel obj, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfDeviceModel.insert(obj);
          // This must come after the write and before endTransaction. Without it, endTransaction
          // discards the changes.
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * All elements are inserted in one transaction. If any one fails, none are kept. An empty array
   * commits nothing.
   */
  @Override
  public Object insert(final DeviceModel[] obj, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfDeviceModel.insert(obj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Same all-or-nothing rule as the array form. An empty list is a no-op.
   */
  @Override
  public Object insert(final List<? extends DeviceModel> litObj,
      final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfDeviceModel.insert(litObj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Rows are matched by uuid only. The other fields of obj are ignored.
   */
  @Override
  public Object delete(final DeviceModel obj, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __deletionAdapterOfDeviceModel.handle(obj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object update(final DeviceModel obj, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __updateAdapterOfDeviceModel.handle(obj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Removes every row in one statement. It succeeds even when the table is empty.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> arg0) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts, so the finally block can always
        // hand it back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          // Release comes after endTransaction and is in finally, so the shared statement goes
          // back to the pool even when the delete throws.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, arg0);
  }

  /**
   * Not suspending, so it runs on the caller's thread and blocks it. Rows are ordered by uuid as
   * text.
   */
  @Override
  public List<DeviceModel> getAllDevices() {
    final String _sql = "SELECT * from device_model_table ORDER BY uuid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This throws if called from inside a suspending transaction, where a blocking query could
    // deadlock.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Unlike entityFromCursor, a missing column here throws instead of defaulting. That is
      // acceptable because SELECT * always returns the full table.
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfImei = CursorUtil.getColumnIndexOrThrow(_cursor, "imei");
      final int _cursorIndexOfApkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apkKey");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfPhoneModel = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneModel");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfRegistrationTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationTimeZone");
      // The list is sized to the row count up front. An empty table gives an empty list, never
      // null.
      final List<DeviceModel> _result = new ArrayList<DeviceModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceModel _item;
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpImei;
        if (_cursor.isNull(_cursorIndexOfImei)) {
          _tmpImei = null;
        } else {
          _tmpImei = _cursor.getString(_cursorIndexOfImei);
        }
        final String _tmpApkKey;
        if (_cursor.isNull(_cursorIndexOfApkKey)) {
          _tmpApkKey = null;
        } else {
          _tmpApkKey = _cursor.getString(_cursorIndexOfApkKey);
        }
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        final String _tmpPhoneModel;
        if (_cursor.isNull(_cursorIndexOfPhoneModel)) {
          _tmpPhoneModel = null;
        } else {
          _tmpPhoneModel = _cursor.getString(_cursorIndexOfPhoneModel);
        }
        final String _tmpOsVersion;
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _tmpOsVersion = null;
        } else {
          _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        final String _tmpRegistrationTimeZone;
        if (_cursor.isNull(_cursorIndexOfRegistrationTimeZone)) {
          _tmpRegistrationTimeZone = null;
        } else {
          _tmpRegistrationTimeZone = _cursor.getString(_cursorIndexOfRegistrationTimeZone);
        }
        _item = new DeviceModel(_tmpLanguage,_tmpUuid,_tmpLatitude,_tmpLongitude,_tmpImei,_tmpApkKey,_tmpAppVersion,_tmpPhoneModel,_tmpOsVersion,_tmpRegistrationTimeZone);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object goes back to Room's pool only after the cursor is closed.
      _statement.release();
    }
  }

  /**
   * Runs an arbitrary query supplied by the caller. Rows are mapped leniently by entityFromCursor,
   * so partial projections still produce entities.
   */
  @Override
  public Object rowQuery(final SupportSQLiteQuery internalQuery,
      final Continuation<? super List<? extends DeviceModel>> arg1) {
    // The signal lets cancelling the calling coroutine also cancel the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<? extends DeviceModel>>() {
      @Override
      public List<? extends DeviceModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, internalQuery, false, _cancellationSignal);
        try {
          final List<DeviceModel> _result = new ArrayList<DeviceModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeviceModel _item = entityFromCursor(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. internalQuery is not released by this method.
          _cursor.close();
        }
      }
    }, arg1);
  }

  /**
   * Empty because every column is a String or a double, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns absent from a raw query fall back to null (strings) or 0.0 (coordinates).
  private DeviceModel entityFromCursor(Cursor _cursor) {
    final DeviceModel _entity;
    int _index = _cursor.getColumnIndex("language");
    final String _tmpLanguage;
    if (_index != -1) {
      if (_cursor.isNull(_index)) {
        _tmpLanguage = null;
      } else {
        _tmpLanguage = _cursor.getString(_index);
      }
    } else {
      _tmpLanguage = null;
    }
    int _index_1 = _cursor.getColumnIndex("uuid");
    final String _tmpUuid;
    if (_index_1 != -1) {
      if (_cursor.isNull(_index_1)) {
        _tmpUuid = null;
      } else {
        _tmpUuid = _cursor.getString(_index_1);
      }
    } else {
      _tmpUuid = null;
    }
    int _index_2 = _cursor.getColumnIndex("latitude");
    final double _tmpLatitude;
    if (_index_2 != -1) {
      _tmpLatitude = _cursor.getDouble(_index_2);
    } else {
      _tmpLatitude = 0.0;
    }
    int _index_3 = _cursor.getColumnIndex("longitude");
    final double _tmpLongitude;
    if (_index_3 != -1) {
      _tmpLongitude = _cursor.getDouble(_index_3);
    } else {
      _tmpLongitude = 0.0;
    }
    int _index_4 = _cursor.getColumnIndex("imei");
    final String _tmpImei;
    if (_index_4 != -1) {
      if (_cursor.isNull(_index_4)) {
        _tmpImei = null;
      } else {
        _tmpImei = _cursor.getString(_index_4);
      }
    } else {
      _tmpImei = null;
    }
    int _index_5 = _cursor.getColumnIndex("apkKey");
    final String _tmpApkKey;
    if (_index_5 != -1) {
      if (_cursor.isNull(_index_5)) {
        _tmpApkKey = null;
      } else {
        _tmpApkKey = _cursor.getString(_index_5);
      }
    } else {
      _tmpApkKey = null;
    }
    int _index_6 = _cursor.getColumnIndex("appVersion");
    final String _tmpAppVersion;
    if (_index_6 != -1) {
      if (_cursor.isNull(_index_6)) {
        _tmpAppVersion = null;
      } else {
        _tmpAppVersion = _cursor.getString(_index_6);
      }
    } else {
      _tmpAppVersion = null;
    }
    int _index_7 = _cursor.getColumnIndex("phoneModel");
    final String _tmpPhoneModel;
    if (_index_7 != -1) {
      if (_cursor.isNull(_index_7)) {
        _tmpPhoneModel = null;
      } else {
        _tmpPhoneModel = _cursor.getString(_index_7);
      }
    } else {
      _tmpPhoneModel = null;
    }
    int _index_8 = _cursor.getColumnIndex("osVersion");
    final String _tmpOsVersion;
    if (_index_8 != -1) {
      if (_cursor.isNull(_index_8)) {
        _tmpOsVersion = null;
      } else {
        _tmpOsVersion = _cursor.getString(_index_8);
      }
    } else {
      _tmpOsVersion = null;
    }
    int _index_9 = _cursor.getColumnIndex("registrationTimeZone");
    final String _tmpRegistrationTimeZone;
    if (_index_9 != -1) {
      if (_cursor.isNull(_index_9)) {
        _tmpRegistrationTimeZone = null;
      } else {
        _tmpRegistrationTimeZone = _cursor.getString(_index_9);
      }
    } else {
      _tmpRegistrationTimeZone = null;
    }
    // A missing column or a NULL string both give null. A missing coordinate gives 0.0, which
    // can't be told apart from a stored 0.0.
    _entity = new DeviceModel(_tmpLanguage,_tmpUuid,_tmpLatitude,_tmpLongitude,_tmpImei,_tmpApkKey,_tmpAppVersion,_tmpPhoneModel,_tmpOsVersion,_tmpRegistrationTimeZone);
    return _entity;
  }
}
