/*
 * Stores and reads AccessModel rows in access_model_table through Room, with twenty columns per
 * row and dsUserId as the key that delete and update match on. The constructor builds four
 * reusable statement holders on the shared RoomDatabase: insert-or-replace, delete by dsUserId,
 * update by dsUserId, and delete all. Each write method runs one of them inside its own
 * transaction on a coroutine through CoroutinesRoom.execute. getAllAccess reads synchronously with
 * a fixed sorted query and strict column lookup. rowQuery runs a query supplied by the caller and
 * maps rows through a lenient converter that accepts missing columns. Nullable boxed fields become
 * SQL NULL and come back as null, while the three boolean fields are stored as 1 or 0.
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

import com.example.dsroom.entity.AccessModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds the database and adapters that are built once and shared by every call, so the column
 * order in each SQL string, the bind indexes and the AccessModel constructor argument order must
 * all stay in step.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccessDao_Impl implements AccessDao {
  // Every adapter and query runs against this database, and the write methods open and close their
  // transactions on it.
  private final RoomDatabase __db;

  // INSERT OR REPLACE means a row that clashes with an existing one on a uniqueness constraint
  // replaces that row instead of aborting the insert.
  private final EntityInsertionAdapter<AccessModel> __insertionAdapterOfAccessModel;

  // Matches rows on dsUserId alone, so only that field of the model passed to delete matters.
  private final EntityDeletionOrUpdateAdapter<AccessModel> __deletionAdapterOfAccessModel;

  // Binds twenty new values plus dsUserId a second time for the WHERE clause, giving twenty-one
  // placeholders in all.
  private final EntityDeletionOrUpdateAdapter<AccessModel> __updateAdapterOfAccessModel;

  // A single compiled DELETE that deleteAll acquires before use and releases afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only stores the database and builds the adapters; no SQL runs until a DAO method is called.
  public AccessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccessModel = new EntityInsertionAdapter<AccessModel>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list fixes placeholder indexes 1 to 20, and bind below fills
        // them in that order, so a new column must be added at the same position in both places.
        return "INSERT OR REPLACE INTO `access_model_table` (`apiVersion`,`assistanceCallMisdn`,`assistanceLogoUrl`,`assistanceLogoBackground`,`dsUserId`,`engineerId`,`language`,`scAnimationResponse`,`smartPhoneConfigId`,`token`,`userType`,`lastTripDate`,`isWhenAgreedByBothConditions`,`variantCampaignId`,`registrationCountryId`,`isNew`,`registrationLat`,`registrationLon`,`lastConfigurationUpdate`,`mustAcceptNewTnC`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessModel value) {
        if (value.getApiVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getApiVersion());
        }
        if (value.getAssistanceCallMisdn() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAssistanceCallMisdn());
        }
        if (value.getAssistanceLogoUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAssistanceLogoUrl());
        }
        if (value.getAssistanceLogoBackground() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAssistanceLogoBackground());
        }
        if (value.getDsUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDsUserId());
        }
        if (value.getEngineerId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getEngineerId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLanguage());
        }
        if (value.getScAnimationResponse() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getScAnimationResponse());
        }
        if (value.getSmartPhoneConfigId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSmartPhoneConfigId());
        }
        if (value.getToken() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getToken());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getUserType());
        }
        if (value.getLastTripDate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLastTripDate());
        }
        // The primitive boolean has no null case and is stored as an integer, true as 1 and false
        // as 0.
        final int _tmp;
        _tmp = value.isWhenAgreedByBothConditions() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getVariantCampaignId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getVariantCampaignId());
        }
        if (value.getRegistrationCountryId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getRegistrationCountryId());
        }
        // isNew follows the same 1 or 0 encoding at index 16.
        final int _tmp_1;
        _tmp_1 = value.isNew() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getRegistrationLat() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getRegistrationLat());
        }
        if (value.getRegistrationLon() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getRegistrationLon());
        }
        if (value.getLastConfigurationUpdate() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLastConfigurationUpdate());
        }
        // mustAcceptNewTnC fills the last slot, index 20, with 1 or 0.
        final int _tmp_2;
        _tmp_2 = value.getMustAcceptNewTnC() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
      }
    };
    // Used by delete; the number of rows removed is not passed back to the caller.
    this.__deletionAdapterOfAccessModel = new EntityDeletionOrUpdateAdapter<AccessModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `access_model_table` WHERE `dsUserId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessModel value) {
        // A null dsUserId binds NULL, and in SQL `= NULL` is never true, so such a model deletes
        // no rows.
        if (value.getDsUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDsUserId());
        }
      }
    };
    this.__updateAdapterOfAccessModel = new EntityDeletionOrUpdateAdapter<AccessModel>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten, including dsUserId itself, and the row is chosen by the
        // twenty-first placeholder. OR ABORT makes a constraint clash fail the statement.
        return "UPDATE OR ABORT `access_model_table` SET `apiVersion` = ?,`assistanceCallMisdn` = ?,`assistanceLogoUrl` = ?,`assistanceLogoBackground` = ?,`dsUserId` = ?,`engineerId` = ?,`language` = ?,`scAnimationResponse` = ?,`smartPhoneConfigId` = ?,`token` = ?,`userType` = ?,`lastTripDate` = ?,`isWhenAgreedByBothConditions` = ?,`variantCampaignId` = ?,`registrationCountryId` = ?,`isNew` = ?,`registrationLat` = ?,`registrationLon` = ?,`lastConfigurationUpdate` = ?,`mustAcceptNewTnC` = ? WHERE `dsUserId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessModel value) {
        if (value.getApiVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getApiVersion());
        }
        if (value.getAssistanceCallMisdn() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAssistanceCallMisdn());
        }
        if (value.getAssistanceLogoUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAssistanceLogoUrl());
        }
        if (value.getAssistanceLogoBackground() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAssistanceLogoBackground());
        }
        if (value.getDsUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDsUserId());
        }
        if (value.getEngineerId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getEngineerId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLanguage());
        }
        if (value.getScAnimationResponse() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getScAnimationResponse());
        }
        if (value.getSmartPhoneConfigId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSmartPhoneConfigId());
        }
        if (value.getToken() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getToken());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getUserType());
        }
        if (value.getLastTripDate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLastTripDate());
        }
        final int _tmp;
        _tmp = value.isWhenAgreedByBothConditions() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getVariantCampaignId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getVariantCampaignId());
        }
        if (value.getRegistrationCountryId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getRegistrationCountryId());
        }
        final int _tmp_1;
        _tmp_1 = value.isNew() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getRegistrationLat() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getRegistrationLat());
        }
        if (value.getRegistrationLon() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getRegistrationLon());
        }
        if (value.getLastConfigurationUpdate() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLastConfigurationUpdate());
        }
        final int _tmp_2;
        _tmp_2 = value.getMustAcceptNewTnC() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        // The WHERE key comes from the same getter as index 5, so the row matched is the one whose
        // dsUserId already equals the model's value. A model whose dsUserId is null or absent from
        // the table changes nothing.
        if (value.getDsUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDsUserId());
        }
      }
    };
    // No WHERE clause, so running this empties the whole table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM access_model_table";
      }
    };
  }

  @Override
  public Object insert(final AccessModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // begin, mark successful, end in finally: this order makes the write commit only when
        // every statement before setTransactionSuccessful has completed.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAccessModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final AccessModel[] obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAccessModel.insert(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<? extends AccessModel> litObj,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAccessModel.insert(litObj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AccessModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfAccessModel.handle(obj);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final AccessModel obj, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAccessModel.handle(obj);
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
  public List<AccessModel> getAllAccess() {
    final String _sql = "SELECT * from access_model_table ORDER BY dsUserId ASC";
    // The query has no placeholders, so zero arguments are reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if called from inside a suspending transaction, where a blocking read on this thread
    // would be unsafe.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so once started this read cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if a
      // column is missing, which fails the whole call rather than building partial models.
      final int _cursorIndexOfApiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "apiVersion");
      final int _cursorIndexOfAssistanceCallMisdn = CursorUtil.getColumnIndexOrThrow(_cursor, "assistanceCallMisdn");
      final int _cursorIndexOfAssistanceLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assistanceLogoUrl");
      final int _cursorIndexOfAssistanceLogoBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "assistanceLogoBackground");
      final int _cursorIndexOfDsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "dsUserId");
      final int _cursorIndexOfEngineerId = CursorUtil.getColumnIndexOrThrow(_cursor, "engineerId");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfScAnimationResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "scAnimationResponse");
      final int _cursorIndexOfSmartPhoneConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "smartPhoneConfigId");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfLastTripDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTripDate");
      final int _cursorIndexOfIsWhenAgreedByBothConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "isWhenAgreedByBothConditions");
      final int _cursorIndexOfVariantCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "variantCampaignId");
      final int _cursorIndexOfRegistrationCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationCountryId");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
      final int _cursorIndexOfRegistrationLat = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationLat");
      final int _cursorIndexOfRegistrationLon = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationLon");
      final int _cursorIndexOfLastConfigurationUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConfigurationUpdate");
      final int _cursorIndexOfMustAcceptNewTnC = CursorUtil.getColumnIndexOrThrow(_cursor, "mustAcceptNewTnC");
      // Capacity is set to the row count; an empty table gives an empty list, not null.
      final List<AccessModel> _result = new ArrayList<AccessModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AccessModel _item;
        final Integer _tmpApiVersion;
        // Each nullable column is checked with isNull first, so SQL NULL becomes a Java null
        // instead of a default such as 0.
        if (_cursor.isNull(_cursorIndexOfApiVersion)) {
          _tmpApiVersion = null;
        } else {
          _tmpApiVersion = _cursor.getInt(_cursorIndexOfApiVersion);
        }
        final String _tmpAssistanceCallMisdn;
        if (_cursor.isNull(_cursorIndexOfAssistanceCallMisdn)) {
          _tmpAssistanceCallMisdn = null;
        } else {
          _tmpAssistanceCallMisdn = _cursor.getString(_cursorIndexOfAssistanceCallMisdn);
        }
        final String _tmpAssistanceLogoUrl;
        if (_cursor.isNull(_cursorIndexOfAssistanceLogoUrl)) {
          _tmpAssistanceLogoUrl = null;
        } else {
          _tmpAssistanceLogoUrl = _cursor.getString(_cursorIndexOfAssistanceLogoUrl);
        }
        final String _tmpAssistanceLogoBackground;
        if (_cursor.isNull(_cursorIndexOfAssistanceLogoBackground)) {
          _tmpAssistanceLogoBackground = null;
        } else {
          _tmpAssistanceLogoBackground = _cursor.getString(_cursorIndexOfAssistanceLogoBackground);
        }
        final String _tmpDsUserId;
        if (_cursor.isNull(_cursorIndexOfDsUserId)) {
          _tmpDsUserId = null;
        } else {
          _tmpDsUserId = _cursor.getString(_cursorIndexOfDsUserId);
        }
        final Integer _tmpEngineerId;
        if (_cursor.isNull(_cursorIndexOfEngineerId)) {
          _tmpEngineerId = null;
        } else {
          _tmpEngineerId = _cursor.getInt(_cursorIndexOfEngineerId);
        }
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final String _tmpScAnimationResponse;
        if (_cursor.isNull(_cursorIndexOfScAnimationResponse)) {
          _tmpScAnimationResponse = null;
        } else {
          _tmpScAnimationResponse = _cursor.getString(_cursorIndexOfScAnimationResponse);
        }
        final Integer _tmpSmartPhoneConfigId;
        if (_cursor.isNull(_cursorIndexOfSmartPhoneConfigId)) {
          _tmpSmartPhoneConfigId = null;
        } else {
          _tmpSmartPhoneConfigId = _cursor.getInt(_cursorIndexOfSmartPhoneConfigId);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final Integer _tmpUserType;
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _tmpUserType = null;
        } else {
          _tmpUserType = _cursor.getInt(_cursorIndexOfUserType);
        }
        final String _tmpLastTripDate;
        if (_cursor.isNull(_cursorIndexOfLastTripDate)) {
          _tmpLastTripDate = null;
        } else {
          _tmpLastTripDate = _cursor.getString(_cursorIndexOfLastTripDate);
        }
        // Boolean columns get no null check: the stored integer is compared with zero, so 1 or 2
        // gives true and 0 gives false.
        final boolean _tmpIsWhenAgreedByBothConditions;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWhenAgreedByBothConditions);
        _tmpIsWhenAgreedByBothConditions = _tmp != 0;
        final Integer _tmpVariantCampaignId;
        if (_cursor.isNull(_cursorIndexOfVariantCampaignId)) {
          _tmpVariantCampaignId = null;
        } else {
          _tmpVariantCampaignId = _cursor.getInt(_cursorIndexOfVariantCampaignId);
        }
        final Integer _tmpRegistrationCountryId;
        if (_cursor.isNull(_cursorIndexOfRegistrationCountryId)) {
          _tmpRegistrationCountryId = null;
        } else {
          _tmpRegistrationCountryId = _cursor.getInt(_cursorIndexOfRegistrationCountryId);
        }
        final boolean _tmpIsNew;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        _tmpIsNew = _tmp_1 != 0;
        final Double _tmpRegistrationLat;
        if (_cursor.isNull(_cursorIndexOfRegistrationLat)) {
          _tmpRegistrationLat = null;
        } else {
          _tmpRegistrationLat = _cursor.getDouble(_cursorIndexOfRegistrationLat);
        }
        final Double _tmpRegistrationLon;
        if (_cursor.isNull(_cursorIndexOfRegistrationLon)) {
          _tmpRegistrationLon = null;
        } else {
          _tmpRegistrationLon = _cursor.getDouble(_cursorIndexOfRegistrationLon);
        }
        final String _tmpLastConfigurationUpdate;
        if (_cursor.isNull(_cursorIndexOfLastConfigurationUpdate)) {
          _tmpLastConfigurationUpdate = null;
        } else {
          _tmpLastConfigurationUpdate = _cursor.getString(_cursorIndexOfLastConfigurationUpdate);
        }
        final boolean _tmpMustAcceptNewTnC;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMustAcceptNewTnC);
        _tmpMustAcceptNewTnC = _tmp_2 != 0;
        // Arguments follow the same column order as the insert list; reordering either side swaps
        // field values silently whenever the types match.
        _item = new AccessModel(_tmpApiVersion,_tmpAssistanceCallMisdn,_tmpAssistanceLogoUrl,_tmpAssistanceLogoBackground,_tmpDsUserId,_tmpEngineerId,_tmpLanguage,_tmpScAnimationResponse,_tmpSmartPhoneConfigId,_tmpToken,_tmpUserType,_tmpLastTripDate,_tmpIsWhenAgreedByBothConditions,_tmpVariantCampaignId,_tmpRegistrationCountryId,_tmpIsNew,_tmpRegistrationLat,_tmpRegistrationLon,_tmpLastConfigurationUpdate,_tmpMustAcceptNewTnC);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object rowQuery(final SupportSQLiteQuery _internalQuery,
      final Continuation<? super List<? extends AccessModel>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends AccessModel>>() {
      @Override
      public List<? extends AccessModel> call() throws Exception {
        // The same signal is handed to the query so that coroutine cancellation reaches SQLite.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, _cancellationSignal);
        try {
          final List<AccessModel> _result = new ArrayList<AccessModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AccessModel _item;
            // Uses the lenient converter because a query supplied by the caller may return only
            // some of the table's columns.
            _item = __entityCursorConverter_comExampleDsroomEntityAccessModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object stays with the caller and is not
          // released.
          _cursor.close();
        }
      }
    }, continuation);
  }

  // The list is empty because every AccessModel field is a String, a boxed number or a boolean, so
  // no type converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private AccessModel __entityCursorConverter_comExampleDsroomEntityAccessModel(
      final Cursor cursor) {
    final int _cursorIndexOfApiVersion = cursor.getColumnIndex("apiVersion");
    final int _cursorIndexOfAssistanceCallMisdn = cursor.getColumnIndex("assistanceCallMisdn");
    final int _cursorIndexOfAssistanceLogoUrl = cursor.getColumnIndex("assistanceLogoUrl");
    final int _cursorIndexOfAssistanceLogoBackground = cursor.getColumnIndex("assistanceLogoBackground");
    final int _cursorIndexOfDsUserId = cursor.getColumnIndex("dsUserId");
    final int _cursorIndexOfEngineerId = cursor.getColumnIndex("engineerId");
    final int _cursorIndexOfLanguage = cursor.getColumnIndex("language");
    final int _cursorIndexOfScAnimationResponse = cursor.getColumnIndex("scAnimationResponse");
    final int _cursorIndexOfSmartPhoneConfigId = cursor.getColumnIndex("smartPhoneConfigId");
    final int _cursorIndexOfToken = cursor.getColumnIndex("token");
    final int _cursorIndexOfUserType = cursor.getColumnIndex("userType");
    final int _cursorIndexOfLastTripDate = cursor.getColumnIndex("lastTripDate");
    final int _cursorIndexOfIsWhenAgreedByBothConditions = cursor.getColumnIndex("isWhenAgreedByBothConditions");
    final int _cursorIndexOfVariantCampaignId = cursor.getColumnIndex("variantCampaignId");
    final int _cursorIndexOfRegistrationCountryId = cursor.getColumnIndex("registrationCountryId");
    final int _cursorIndexOfIsNew = cursor.getColumnIndex("isNew");
    final int _cursorIndexOfRegistrationLat = cursor.getColumnIndex("registrationLat");
    final int _cursorIndexOfRegistrationLon = cursor.getColumnIndex("registrationLon");
    final int _cursorIndexOfLastConfigurationUpdate = cursor.getColumnIndex("lastConfigurationUpdate");
    final int _cursorIndexOfMustAcceptNewTnC = cursor.getColumnIndex("mustAcceptNewTnC");
    final AccessModel _entity;
    final Integer _tmpApiVersion;
    // The -1 test comes first so that isNull is never called with a missing column index.
    if (_cursorIndexOfApiVersion == -1 || cursor.isNull(_cursorIndexOfApiVersion)) {
      _tmpApiVersion = null;
    } else {
      _tmpApiVersion = cursor.getInt(_cursorIndexOfApiVersion);
    }
    final String _tmpAssistanceCallMisdn;
    if (_cursorIndexOfAssistanceCallMisdn == -1 || cursor.isNull(_cursorIndexOfAssistanceCallMisdn)) {
      _tmpAssistanceCallMisdn = null;
    } else {
      _tmpAssistanceCallMisdn = cursor.getString(_cursorIndexOfAssistanceCallMisdn);
    }
    final String _tmpAssistanceLogoUrl;
    if (_cursorIndexOfAssistanceLogoUrl == -1 || cursor.isNull(_cursorIndexOfAssistanceLogoUrl)) {
      _tmpAssistanceLogoUrl = null;
    } else {
      _tmpAssistanceLogoUrl = cursor.getString(_cursorIndexOfAssistanceLogoUrl);
    }
    final String _tmpAssistanceLogoBackground;
    if (_cursorIndexOfAssistanceLogoBackground == -1 || cursor.isNull(_cursorIndexOfAssistanceLogoBackground)) {
      _tmpAssistanceLogoBackground = null;
    } else {
      _tmpAssistanceLogoBackground = cursor.getString(_cursorIndexOfAssistanceLogoBackground);
    }
    final String _tmpDsUserId;
    if (_cursorIndexOfDsUserId == -1 || cursor.isNull(_cursorIndexOfDsUserId)) {
      _tmpDsUserId = null;
    } else {
      _tmpDsUserId = cursor.getString(_cursorIndexOfDsUserId);
    }
    final Integer _tmpEngineerId;
    if (_cursorIndexOfEngineerId == -1 || cursor.isNull(_cursorIndexOfEngineerId)) {
      _tmpEngineerId = null;
    } else {
      _tmpEngineerId = cursor.getInt(_cursorIndexOfEngineerId);
    }
    final String _tmpLanguage;
    if (_cursorIndexOfLanguage == -1 || cursor.isNull(_cursorIndexOfLanguage)) {
      _tmpLanguage = null;
    } else {
      _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
    }
    final String _tmpScAnimationResponse;
    if (_cursorIndexOfScAnimationResponse == -1 || cursor.isNull(_cursorIndexOfScAnimationResponse)) {
      _tmpScAnimationResponse = null;
    } else {
      _tmpScAnimationResponse = cursor.getString(_cursorIndexOfScAnimationResponse);
    }
    final Integer _tmpSmartPhoneConfigId;
    if (_cursorIndexOfSmartPhoneConfigId == -1 || cursor.isNull(_cursorIndexOfSmartPhoneConfigId)) {
      _tmpSmartPhoneConfigId = null;
    } else {
      _tmpSmartPhoneConfigId = cursor.getInt(_cursorIndexOfSmartPhoneConfigId);
    }
    final String _tmpToken;
    if (_cursorIndexOfToken == -1 || cursor.isNull(_cursorIndexOfToken)) {
      _tmpToken = null;
    } else {
      _tmpToken = cursor.getString(_cursorIndexOfToken);
    }
    final Integer _tmpUserType;
    if (_cursorIndexOfUserType == -1 || cursor.isNull(_cursorIndexOfUserType)) {
      _tmpUserType = null;
    } else {
      _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
    }
    final String _tmpLastTripDate;
    if (_cursorIndexOfLastTripDate == -1 || cursor.isNull(_cursorIndexOfLastTripDate)) {
      _tmpLastTripDate = null;
    } else {
      _tmpLastTripDate = cursor.getString(_cursorIndexOfLastTripDate);
    }
    final boolean _tmpIsWhenAgreedByBothConditions;
    // A missing boolean column becomes false. A present column is read with getInt and compared
    // with zero, with no separate null check.
    if (_cursorIndexOfIsWhenAgreedByBothConditions == -1) {
      _tmpIsWhenAgreedByBothConditions = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsWhenAgreedByBothConditions);
      _tmpIsWhenAgreedByBothConditions = _tmp != 0;
    }
    final Integer _tmpVariantCampaignId;
    if (_cursorIndexOfVariantCampaignId == -1 || cursor.isNull(_cursorIndexOfVariantCampaignId)) {
      _tmpVariantCampaignId = null;
    } else {
      _tmpVariantCampaignId = cursor.getInt(_cursorIndexOfVariantCampaignId);
    }
    final Integer _tmpRegistrationCountryId;
    if (_cursorIndexOfRegistrationCountryId == -1 || cursor.isNull(_cursorIndexOfRegistrationCountryId)) {
      _tmpRegistrationCountryId = null;
    } else {
      _tmpRegistrationCountryId = cursor.getInt(_cursorIndexOfRegistrationCountryId);
    }
    final boolean _tmpIsNew;
    if (_cursorIndexOfIsNew == -1) {
      _tmpIsNew = false;
    } else {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsNew);
      _tmpIsNew = _tmp_1 != 0;
    }
    final Double _tmpRegistrationLat;
    if (_cursorIndexOfRegistrationLat == -1 || cursor.isNull(_cursorIndexOfRegistrationLat)) {
      _tmpRegistrationLat = null;
    } else {
      _tmpRegistrationLat = cursor.getDouble(_cursorIndexOfRegistrationLat);
    }
    final Double _tmpRegistrationLon;
    if (_cursorIndexOfRegistrationLon == -1 || cursor.isNull(_cursorIndexOfRegistrationLon)) {
      _tmpRegistrationLon = null;
    } else {
      _tmpRegistrationLon = cursor.getDouble(_cursorIndexOfRegistrationLon);
    }
    final String _tmpLastConfigurationUpdate;
    if (_cursorIndexOfLastConfigurationUpdate == -1 || cursor.isNull(_cursorIndexOfLastConfigurationUpdate)) {
      _tmpLastConfigurationUpdate = null;
    } else {
      _tmpLastConfigurationUpdate = cursor.getString(_cursorIndexOfLastConfigurationUpdate);
    }
    final boolean _tmpMustAcceptNewTnC;
    if (_cursorIndexOfMustAcceptNewTnC == -1) {
      _tmpMustAcceptNewTnC = false;
    } else {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfMustAcceptNewTnC);
      _tmpMustAcceptNewTnC = _tmp_2 != 0;
    }
    // Builds the entity in the same argument order as getAllAccess, so both read paths produce
    // models laid out the same way.
    _entity = new AccessModel(_tmpApiVersion,_tmpAssistanceCallMisdn,_tmpAssistanceLogoUrl,_tmpAssistanceLogoBackground,_tmpDsUserId,_tmpEngineerId,_tmpLanguage,_tmpScAnimationResponse,_tmpSmartPhoneConfigId,_tmpToken,_tmpUserType,_tmpLastTripDate,_tmpIsWhenAgreedByBothConditions,_tmpVariantCampaignId,_tmpRegistrationCountryId,_tmpIsNew,_tmpRegistrationLat,_tmpRegistrationLon,_tmpLastConfigurationUpdate,_tmpMustAcceptNewTnC);
    return _entity;
  }
}
