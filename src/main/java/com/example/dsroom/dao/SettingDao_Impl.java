/*
 * Stores and loads SettingsModel rows in the SQLite table setting_model_table through Room. Each
 * object is flattened into twelve columns: the nested PhoneModel and NotificationModel become
 * plain columns, booleans become 1 or 0, and the user, bluetooth, display, mail and audio values
 * become strings through static converter classes. The constructor builds the insert, delete,
 * update and delete-all statements once, and every method shares them through the one database.
 * Writes are suspend calls, each in its own transaction; getUserSetting is a blocking single-row
 * read; rowQuery runs any caller query with cancellation. Reads rebuild a nested object only when
 * at least one of its columns is non-null.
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

import com.example.dsroom.entity.AudioModel;
import com.example.dsroom.entity.BluetoothModel;
import com.example.dsroom.entity.DisplayModel;
import com.example.dsroom.entity.GeneralSettingsModel;
import com.example.dsroom.entity.MailModel;
import com.example.dsroom.entity.NotificationModel;
import com.example.dsroom.entity.PhoneModel;
import com.example.dsroom.entity.SettingsModel;
import com.example.dsroom.entity.convert.AudioTypeConverters;
import com.example.dsroom.entity.convert.BluetoothTypeConverters;
import com.example.dsroom.entity.convert.DisplayTypeConverters;
import com.example.dsroom.entity.convert.GeneralSettingTypeConverters;
import com.example.dsroom.entity.convert.MailTypeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  // The database that every adapter, shared statement and query in this class is bound to and run
  // against.
  private final RoomDatabase __db;

  // Writes with INSERT OR REPLACE, so an incoming row that conflicts with an existing one
  // overwrites it instead of failing.
  private final EntityInsertionAdapter<SettingsModel> __insertionAdapterOfSettingsModel;

  // Deletes by primary key only; no field other than the id takes part in matching.
  private final EntityDeletionOrUpdateAdapter<SettingsModel> __deletionAdapterOfSettingsModel;

  // Rewrites every column of the row whose id equals the object's id.
  private final EntityDeletionOrUpdateAdapter<SettingsModel> __updateAdapterOfSettingsModel;

  // One reusable DELETE statement that is taken with acquire and must be handed back with release
  // after each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettingsModel = new EntityInsertionAdapter<SettingsModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, which leaves the key to the database;
        // any other id is stored as given.
        return "INSERT OR REPLACE INTO `setting_model_table` (`id`,`user`,`id_phone`,`location`,`realTime`,`bluetooth`,`allowsAutomaticStartHighPrecision`,`automaticStart`,`id_notification`,`display`,`mail`,`audio`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsModel value) {
        stmt.bindLong(1, value.getId());
        // A null string from the converter is bound as SQL NULL, because bindString cannot take
        // null.
        final String _tmp = GeneralSettingTypeConverters.someObjectListToString(value.getUser());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The phone fields fill columns 3 to 8, and its four booleans are written as 1 for true
        // and 0 for false.
        final PhoneModel _tmpPhone = value.getPhone();
        if (_tmpPhone != null) {
          stmt.bindLong(3, _tmpPhone.getId_phone());
          final int _tmp_1;
          _tmp_1 = _tmpPhone.getLocation() ? 1 : 0;
          stmt.bindLong(4, _tmp_1);
          final int _tmp_2;
          _tmp_2 = _tmpPhone.getRealTime() ? 1 : 0;
          stmt.bindLong(5, _tmp_2);
          final String _tmp_3 = BluetoothTypeConverters.someObjectListToString(_tmpPhone.getBluetooth());
          if (_tmp_3 == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmp_3);
          }
          final int _tmp_4;
          _tmp_4 = _tmpPhone.getAllowsAutomaticStartHighPrecision() ? 1 : 0;
          stmt.bindLong(7, _tmp_4);
          final int _tmp_5;
          _tmp_5 = _tmpPhone.getAutomaticStart() ? 1 : 0;
          stmt.bindLong(8, _tmp_5);
        } else {
          // A missing phone leaves all six phone columns NULL, which is exactly the case the read
          // paths turn back into a null PhoneModel.
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
        // The notification fields fill columns 9 to 12 in the same way; a null notification makes
        // all four NULL.
        final NotificationModel _tmpNotification = value.getNotification();
        if (_tmpNotification != null) {
          stmt.bindLong(9, _tmpNotification.getId_notification());
          final String _tmp_6 = DisplayTypeConverters.someObjectListToString(_tmpNotification.getDisplay());
          if (_tmp_6 == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmp_6);
          }
          final String _tmp_7 = MailTypeConverters.someObjectListToString(_tmpNotification.getMail());
          if (_tmp_7 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_7);
          }
          final String _tmp_8 = AudioTypeConverters.someObjectListToString(_tmpNotification.getAudio());
          if (_tmp_8 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_8);
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    this.__deletionAdapterOfSettingsModel = new EntityDeletionOrUpdateAdapter<SettingsModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `setting_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSettingsModel = new EntityDeletionOrUpdateAdapter<SettingsModel>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT cancels the statement on a constraint violation. The target row is found
        // by the id bound at position 13, not by column values.
        return "UPDATE OR ABORT `setting_model_table` SET `id` = ?,`user` = ?,`id_phone` = ?,`location` = ?,`realTime` = ?,`bluetooth` = ?,`allowsAutomaticStartHighPrecision` = ?,`automaticStart` = ?,`id_notification` = ?,`display` = ?,`mail` = ?,`audio` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsModel value) {
        // Position 1 and position 13 both take getId, so the id column is set to the value it
        // already has and the key never moves.
        stmt.bindLong(1, value.getId());
        final String _tmp = GeneralSettingTypeConverters.someObjectListToString(value.getUser());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final PhoneModel _tmpPhone = value.getPhone();
        if (_tmpPhone != null) {
          stmt.bindLong(3, _tmpPhone.getId_phone());
          final int _tmp_1;
          _tmp_1 = _tmpPhone.getLocation() ? 1 : 0;
          stmt.bindLong(4, _tmp_1);
          final int _tmp_2;
          _tmp_2 = _tmpPhone.getRealTime() ? 1 : 0;
          stmt.bindLong(5, _tmp_2);
          final String _tmp_3 = BluetoothTypeConverters.someObjectListToString(_tmpPhone.getBluetooth());
          if (_tmp_3 == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmp_3);
          }
          final int _tmp_4;
          _tmp_4 = _tmpPhone.getAllowsAutomaticStartHighPrecision() ? 1 : 0;
          stmt.bindLong(7, _tmp_4);
          final int _tmp_5;
          _tmp_5 = _tmpPhone.getAutomaticStart() ? 1 : 0;
          stmt.bindLong(8, _tmp_5);
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
        final NotificationModel _tmpNotification = value.getNotification();
        if (_tmpNotification != null) {
          stmt.bindLong(9, _tmpNotification.getId_notification());
          final String _tmp_6 = DisplayTypeConverters.someObjectListToString(_tmpNotification.getDisplay());
          if (_tmp_6 == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmp_6);
          }
          final String _tmp_7 = MailTypeConverters.someObjectListToString(_tmpNotification.getMail());
          if (_tmp_7 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_7);
          }
          final String _tmp_8 = AudioTypeConverters.someObjectListToString(_tmpNotification.getAudio());
          if (_tmp_8 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_8);
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        // The 13th parameter feeds the WHERE clause; with no matching id the update changes
        // nothing and raises no error.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this empties the whole table.
        final String _query = "DELETE FROM setting_model_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SettingsModel obj, final Continuation<? super Unit> continuation) {
    // The true flag marks the work as transactional, so Room runs it on its transaction executor
    // and resumes the caller through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally. endTransaction
        // in finally then commits, or rolls back if an exception was thrown.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSettingsModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final SettingsModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole array goes through one transaction, so a failure on any element leaves none
          // of them inserted.
          __insertionAdapterOfSettingsModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<? extends SettingsModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Like the array form, the list is all-or-nothing; an empty list just commits an empty
          // transaction.
          __insertionAdapterOfSettingsModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final SettingsModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the object's id and runs the DELETE; its row count is discarded, so
          // deleting an absent row passes silently.
          __deletionAdapterOfSettingsModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SettingsModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with delete, an update that matches no row is not reported to the caller.
          __updateAdapterOfSettingsModel.handle(obj);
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
        // The shared statement is acquired before the transaction opens and released in finally
        // after it ends, so it returns to the pool even when the delete throws.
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

  // A plain blocking call rather than a suspend function, so callers must keep it off the main
  // thread. It returns null when the table is empty.
  @Override
  public SettingsModel getUserSetting() {
    // Without ORDER BY, if several rows exist, the one returned is simply whichever SQLite yields
    // first.
    final String _sql = "SELECT * FROM setting_model_table LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if called on a thread that is inside a suspending transaction, where a blocking
    // query is not allowed.
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without copying it first, and null means this read cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Unlike the cursor converter further down, these lookups throw if any expected column is
      // missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfIdPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "id_phone");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realTime");
      final int _cursorIndexOfBluetooth = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth");
      final int _cursorIndexOfAllowsAutomaticStartHighPrecision = CursorUtil.getColumnIndexOrThrow(_cursor, "allowsAutomaticStartHighPrecision");
      final int _cursorIndexOfAutomaticStart = CursorUtil.getColumnIndexOrThrow(_cursor, "automaticStart");
      final int _cursorIndexOfIdNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "id_notification");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfMail = CursorUtil.getColumnIndexOrThrow(_cursor, "mail");
      final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
      final SettingsModel _result;
      // An empty result skips all mapping and yields null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final GeneralSettingsModel _tmpUser;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUser)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUser);
        }
        _tmpUser = GeneralSettingTypeConverters.stringToSomeObject(_tmp);
        final PhoneModel _tmpPhone;
        // The phone is null only when all six of its columns are NULL. If any one is set, the
        // others are read anyway, and a NULL integer column reads as 0, so it becomes false or 0.
        if (_cursor.isNull(_cursorIndexOfIdPhone) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfRealTime) && _cursor.isNull(_cursorIndexOfBluetooth) && _cursor.isNull(_cursorIndexOfAllowsAutomaticStartHighPrecision) && _cursor.isNull(_cursorIndexOfAutomaticStart)) {
          _tmpPhone = null;
        } else {
          final long _tmpId_phone;
          // For example, a row with id_phone NULL but location 1 yields a PhoneModel with id_phone
          // 0 and location true.
          _tmpId_phone = _cursor.getLong(_cursorIndexOfIdPhone);
          final boolean _tmpLocation;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocation);
          _tmpLocation = _tmp_1 != 0;
          final boolean _tmpRealTime;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfRealTime);
          _tmpRealTime = _tmp_2 != 0;
          final BluetoothModel _tmpBluetooth;
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfBluetooth)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfBluetooth);
          }
          // The converter is also called with null when the column is NULL, so what a missing
          // bluetooth value becomes is up to BluetoothTypeConverters.
          _tmpBluetooth = BluetoothTypeConverters.stringToSomeObject(_tmp_3);
          final boolean _tmpAllowsAutomaticStartHighPrecision;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfAllowsAutomaticStartHighPrecision);
          _tmpAllowsAutomaticStartHighPrecision = _tmp_4 != 0;
          final boolean _tmpAutomaticStart;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfAutomaticStart);
          _tmpAutomaticStart = _tmp_5 != 0;
          _tmpPhone = new PhoneModel(_tmpId_phone,_tmpLocation,_tmpRealTime,_tmpBluetooth,_tmpAllowsAutomaticStartHighPrecision,_tmpAutomaticStart);
        }
        final NotificationModel _tmpNotification;
        // The notification follows the same rule as the phone: it is null only when
        // id_notification, display, mail and audio are all NULL.
        if (_cursor.isNull(_cursorIndexOfIdNotification) && _cursor.isNull(_cursorIndexOfDisplay) && _cursor.isNull(_cursorIndexOfMail) && _cursor.isNull(_cursorIndexOfAudio)) {
          _tmpNotification = null;
        } else {
          final long _tmpId_notification;
          _tmpId_notification = _cursor.getLong(_cursorIndexOfIdNotification);
          final DisplayModel _tmpDisplay;
          final String _tmp_6;
          if (_cursor.isNull(_cursorIndexOfDisplay)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _cursor.getString(_cursorIndexOfDisplay);
          }
          _tmpDisplay = DisplayTypeConverters.stringToSomeObject(_tmp_6);
          final MailModel _tmpMail;
          final String _tmp_7;
          if (_cursor.isNull(_cursorIndexOfMail)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getString(_cursorIndexOfMail);
          }
          _tmpMail = MailTypeConverters.stringToSomeObject(_tmp_7);
          final AudioModel _tmpAudio;
          final String _tmp_8;
          if (_cursor.isNull(_cursorIndexOfAudio)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _cursor.getString(_cursorIndexOfAudio);
          }
          _tmpAudio = AudioTypeConverters.stringToSomeObject(_tmp_8);
          _tmpNotification = new NotificationModel(_tmpId_notification,_tmpDisplay,_tmpMail,_tmpAudio);
        }
        // The constructor takes (id, phone, notification, user), which differs from the column
        // order, so the arguments must not be aligned by column position.
        _result = new SettingsModel(_tmpId,_tmpPhone,_tmpNotification,_tmpUser);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to Room's pool, and both happen
      // even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a query built by the caller and maps every result row. The false flag means no
  // transaction, and the cancellation signal lets cancelling the coroutine abort the query
  // mid-run.
  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends SettingsModel>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends SettingsModel>>() {
      @Override
      public List<? extends SettingsModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          // The list is sized from getCount, which also makes the cursor count all rows before
          // iteration begins.
          final List<SettingsModel> _result = new ArrayList<SettingsModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SettingsModel _item;
            // Rows go through the converter that tolerates missing columns, because a caller's
            // query may select any subset of the table.
            _item = __entityCursorConverter_comExampleDsroomEntitySettingsModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }

  // Returns an empty list because no converter instances need to be supplied to the database; the
  // converter classes here are only called through static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current cursor row without throwing when a column is absent. A missing column gives
  // 0, false or null instead of the stored value, and the cursor position is left unchanged.
  private SettingsModel __entityCursorConverter_comExampleDsroomEntitySettingsModel(
      final Cursor cursor) {
    final SettingsModel _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfUser = cursor.getColumnIndex("user");
    final int _cursorIndexOfIdPhone = cursor.getColumnIndex("id_phone");
    final int _cursorIndexOfLocation = cursor.getColumnIndex("location");
    final int _cursorIndexOfRealTime = cursor.getColumnIndex("realTime");
    final int _cursorIndexOfBluetooth = cursor.getColumnIndex("bluetooth");
    final int _cursorIndexOfAllowsAutomaticStartHighPrecision = cursor.getColumnIndex("allowsAutomaticStartHighPrecision");
    final int _cursorIndexOfAutomaticStart = cursor.getColumnIndex("automaticStart");
    final int _cursorIndexOfIdNotification = cursor.getColumnIndex("id_notification");
    final int _cursorIndexOfDisplay = cursor.getColumnIndex("display");
    final int _cursorIndexOfMail = cursor.getColumnIndex("mail");
    final int _cursorIndexOfAudio = cursor.getColumnIndex("audio");
    final long _tmpId;
    // getColumnIndex returns -1 for a column the query did not select; here that becomes an id of
    // 0.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final GeneralSettingsModel _tmpUser;
    // An absent user column gives null without calling the converter, whereas a present NULL
    // column still passes null through GeneralSettingTypeConverters.
    if (_cursorIndexOfUser == -1) {
      _tmpUser = null;
    } else {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfUser)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfUser);
      }
      _tmpUser = GeneralSettingTypeConverters.stringToSomeObject(_tmp);
    }
    final PhoneModel _tmpPhone;
    // A PhoneModel is built if any of its six columns is both selected and non-null. For example,
    // a query selecting only location with value 0 yields PhoneModel(0, false, false, null, false,
    // false), while selecting no phone columns yields null.
    if (((_cursorIndexOfIdPhone != -1) && (!cursor.isNull(_cursorIndexOfIdPhone))) || ((_cursorIndexOfLocation != -1) && (!cursor.isNull(_cursorIndexOfLocation))) || ((_cursorIndexOfRealTime != -1) && (!cursor.isNull(_cursorIndexOfRealTime))) || ((_cursorIndexOfBluetooth != -1) && (!cursor.isNull(_cursorIndexOfBluetooth))) || ((_cursorIndexOfAllowsAutomaticStartHighPrecision != -1) && (!cursor.isNull(_cursorIndexOfAllowsAutomaticStartHighPrecision))) || ((_cursorIndexOfAutomaticStart != -1) && (!cursor.isNull(_cursorIndexOfAutomaticStart)))) {
      final long _tmpId_phone;
      // Each phone field then falls back on its own default when its column is absent: 0 for the
      // id, false for booleans and null for bluetooth.
      if (_cursorIndexOfIdPhone == -1) {
        _tmpId_phone = 0;
      } else {
        _tmpId_phone = cursor.getLong(_cursorIndexOfIdPhone);
      }
      final boolean _tmpLocation;
      if (_cursorIndexOfLocation == -1) {
        _tmpLocation = false;
      } else {
        final int _tmp_1;
        _tmp_1 = cursor.getInt(_cursorIndexOfLocation);
        _tmpLocation = _tmp_1 != 0;
      }
      final boolean _tmpRealTime;
      if (_cursorIndexOfRealTime == -1) {
        _tmpRealTime = false;
      } else {
        final int _tmp_2;
        _tmp_2 = cursor.getInt(_cursorIndexOfRealTime);
        _tmpRealTime = _tmp_2 != 0;
      }
      final BluetoothModel _tmpBluetooth;
      if (_cursorIndexOfBluetooth == -1) {
        _tmpBluetooth = null;
      } else {
        final String _tmp_3;
        if (cursor.isNull(_cursorIndexOfBluetooth)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = cursor.getString(_cursorIndexOfBluetooth);
        }
        _tmpBluetooth = BluetoothTypeConverters.stringToSomeObject(_tmp_3);
      }
      final boolean _tmpAllowsAutomaticStartHighPrecision;
      if (_cursorIndexOfAllowsAutomaticStartHighPrecision == -1) {
        _tmpAllowsAutomaticStartHighPrecision = false;
      } else {
        final int _tmp_4;
        _tmp_4 = cursor.getInt(_cursorIndexOfAllowsAutomaticStartHighPrecision);
        _tmpAllowsAutomaticStartHighPrecision = _tmp_4 != 0;
      }
      final boolean _tmpAutomaticStart;
      if (_cursorIndexOfAutomaticStart == -1) {
        _tmpAutomaticStart = false;
      } else {
        final int _tmp_5;
        _tmp_5 = cursor.getInt(_cursorIndexOfAutomaticStart);
        _tmpAutomaticStart = _tmp_5 != 0;
      }
      _tmpPhone = new PhoneModel(_tmpId_phone,_tmpLocation,_tmpRealTime,_tmpBluetooth,_tmpAllowsAutomaticStartHighPrecision,_tmpAutomaticStart);
    } else {
      _tmpPhone = null;
    }
    final NotificationModel _tmpNotification;
    // The notification uses the same any-column-present-and-non-null test across its four columns.
    if (((_cursorIndexOfIdNotification != -1) && (!cursor.isNull(_cursorIndexOfIdNotification))) || ((_cursorIndexOfDisplay != -1) && (!cursor.isNull(_cursorIndexOfDisplay))) || ((_cursorIndexOfMail != -1) && (!cursor.isNull(_cursorIndexOfMail))) || ((_cursorIndexOfAudio != -1) && (!cursor.isNull(_cursorIndexOfAudio)))) {
      final long _tmpId_notification;
      // A missing id_notification column becomes 0, and missing display, mail or audio columns
      // become null without calling their converters.
      if (_cursorIndexOfIdNotification == -1) {
        _tmpId_notification = 0;
      } else {
        _tmpId_notification = cursor.getLong(_cursorIndexOfIdNotification);
      }
      final DisplayModel _tmpDisplay;
      if (_cursorIndexOfDisplay == -1) {
        _tmpDisplay = null;
      } else {
        final String _tmp_6;
        if (cursor.isNull(_cursorIndexOfDisplay)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = cursor.getString(_cursorIndexOfDisplay);
        }
        _tmpDisplay = DisplayTypeConverters.stringToSomeObject(_tmp_6);
      }
      final MailModel _tmpMail;
      if (_cursorIndexOfMail == -1) {
        _tmpMail = null;
      } else {
        final String _tmp_7;
        if (cursor.isNull(_cursorIndexOfMail)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = cursor.getString(_cursorIndexOfMail);
        }
        _tmpMail = MailTypeConverters.stringToSomeObject(_tmp_7);
      }
      final AudioModel _tmpAudio;
      if (_cursorIndexOfAudio == -1) {
        _tmpAudio = null;
      } else {
        final String _tmp_8;
        if (cursor.isNull(_cursorIndexOfAudio)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = cursor.getString(_cursorIndexOfAudio);
        }
        _tmpAudio = AudioTypeConverters.stringToSomeObject(_tmp_8);
      }
      _tmpNotification = new NotificationModel(_tmpId_notification,_tmpDisplay,_tmpMail,_tmpAudio);
    } else {
      _tmpNotification = null;
    }
    // The arguments follow the same (id, phone, notification, user) order that getUserSetting
    // uses.
    _entity = new SettingsModel( _tmpId,_tmpPhone,_tmpNotification,_tmpUser);
    return _entity;
  }
}
