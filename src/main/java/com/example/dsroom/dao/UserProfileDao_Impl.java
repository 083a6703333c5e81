/*
 * Stores, changes and reads ProfileModel rows in the `profile_model_table` SQLite table through
 * Room, bridging Kotlin suspend calls and plain Java. The constructor builds three statement
 * adapters (insert-or-replace, delete by id, update by id), and each one binds a ProfileModel's
 * getters to numbered SQL parameters. The suspend write methods hand work to CoroutinesRoom and
 * wrap each adapter call in an explicit transaction. getUserProfile reads one row synchronously
 * and strictly by column name. rowQuery runs a caller-supplied query off-thread and maps each row
 * through a converter that tolerates missing columns.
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

import com.example.dsroom.entity.ProfileModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserProfileDao_Impl implements UserProfileDao {
  // Shared by every adapter and method here; all transactions, queries and assertions go through
  // this one database instance.
  private final RoomDatabase db;

  // Built once in the constructor and kept for the DAO's lifetime, so each insert call reuses the
  // same adapter and SQL text instead of rebuilding them.
  private final EntityInsertionAdapter<ProfileModel> __insertionAdapterOfProfileModel;

  // Binds only the id, so delete calls match rows by id alone.
  private final EntityDeletionOrUpdateAdapter<ProfileModel> __deletionAdapterOfProfileModel;

  // Binds every column plus the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<ProfileModel> __updateAdapterOfProfileModel;

  public UserProfileDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfProfileModel = new EntityInsertionAdapter<ProfileModel>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes parameter numbers 1 to 18 in bind below, so the list and the
        // bind calls must change together. nullif turns an id of 0 into NULL, so a model still
        // holding id 0 does not write 0 as its key. Any other id is written as given, and OR
        // REPLACE drops an existing row that clashes on a unique key before inserting.
        return "INSERT OR REPLACE INTO `profile_model_table` (`id`,`name`,`surName`,`email`,`isEmailValid`,`phone`,`codePhoneCountry`,`birthday`,`sex`,`countryId`,`stateId`,`state`,`city`,`address`,`zipCode`,`memberCode`,`imageUrl`,`age`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileModel value) {
        // Parameters are 1-based and follow the column list: id 1, name 2, through age 18. For
        // example, a model with id 7 and name null binds 7 at 1 and NULL at 2.
        stmt.bindLong(1, value.getId());
        // Each nullable string gets an explicit bindNull, so a null getter stores SQL NULL rather
        // than failing in bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSurName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSurName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the readers below treat
        // any non-zero value as true.
        _tmp = value.isEmailValid() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getPhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone());
        }
        if (value.getCodePhoneCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCodePhoneCountry());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBirthday());
        }
        // sex, countryId and stateId are primitive ints, so they are always bound as numbers and
        // never as NULL.
        stmt.bindLong(9, value.getSex());
        stmt.bindLong(10, value.getCountryId());
        stmt.bindLong(11, value.getStateId());
        if (value.getState() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getState());
        }
        if (value.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCity());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
        if (value.getZipCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getZipCode());
        }
        if (value.getMemberCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMemberCode());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageUrl());
        }
        if (value.getAge() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAge());
        }
      }
    };
    this.__deletionAdapterOfProfileModel = new EntityDeletionOrUpdateAdapter<ProfileModel>(__db) {
      @Override
      public String createQuery() {
        // Only the primary-key match matters; if no row has this id, the statement affects nothing
        // and raises no error.
        return "DELETE FROM `profile_model_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileModel value) {
        // Only the id is read from the model, so the other fields of the object passed to delete
        // have no effect.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfProfileModel = new EntityDeletionOrUpdateAdapter<ProfileModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash fail this statement instead of replacing rows. The
        // 19th parameter is the WHERE id, so a model whose id matches no row updates nothing.
        return "UPDATE OR ABORT `profile_model_table` SET `id` = ?,`name` = ?,`surName` = ?,`email` = ?,`isEmailValid` = ?,`phone` = ?,`codePhoneCountry` = ?,`birthday` = ?,`sex` = ?,`countryId` = ?,`stateId` = ?,`state` = ?,`city` = ?,`address` = ?,`zipCode` = ?,`memberCode` = ?,`imageUrl` = ?,`age` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileModel value) {
        // Parameters 1 to 18 mirror the insert adapter's order exactly, so a new column must be
        // added at the same position in both bind methods.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSurName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSurName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        final int _tmp;
        _tmp = value.isEmailValid() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getPhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone());
        }
        if (value.getCodePhoneCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCodePhoneCountry());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBirthday());
        }
        stmt.bindLong(9, value.getSex());
        stmt.bindLong(10, value.getCountryId());
        stmt.bindLong(11, value.getStateId());
        if (value.getState() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getState());
        }
        if (value.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCity());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
        if (value.getZipCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getZipCode());
        }
        if (value.getMemberCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMemberCode());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageUrl());
        }
        if (value.getAge() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAge());
        }
        // The same getter feeds both the SET id and the WHERE id, so an update never moves a row
        // to a different key.
        stmt.bindLong(19, value.getId());
      }
    };
  }

  @Override
  public Object insert(final ProfileModel obj, final Continuation<? super Unit> p1) {
    // The true argument marks this as a write in a transaction, so CoroutinesRoom runs the
    // Callable off the caller's thread and resumes the continuation p1 when it finishes.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Begin, mark successful, end: if the adapter throws, setTransactionSuccessful is skipped,
        // endTransaction in finally rolls the change back, and the exception reaches the caller.
        db.beginTransaction();
        try {
          __insertionAdapterOfProfileModel.insert(obj);
          db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin result expected for a suspend function that returns
          // nothing.
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insert(final ProfileModel[] obj, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole array is inserted in the one transaction, so a failure on any element leaves
          // none of them stored; an empty array commits an empty transaction.
          __insertionAdapterOfProfileModel.insert(obj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insert(final List<? extends ProfileModel> litObj,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Like the array overload, all list elements commit together or not at all.
          __insertionAdapterOfProfileModel.insert(litObj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object delete(final ProfileModel obj, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // handle binds the id and runs the DELETE; the count of affected rows it produces is not
          // used here.
          __deletionAdapterOfProfileModel.handle(obj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object update(final ProfileModel obj, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // A missing row is not an error here: the update simply affects zero rows and still
          // commits.
          __updateAdapterOfProfileModel.handle(obj);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public ProfileModel getUserProfile() {
    // LIMIT 1 with no ORDER BY gives whichever row SQLite returns first, so this is only well
    // defined when the table holds at most one profile.
    final String _sql = "SELECT * FROM profile_model_table LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This runs on the calling thread and blocks it, so Room checks that it is not being called
    // from inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Unlike the raw-query converter, these lookups throw if a column is missing, because the
      // query is a fixed SELECT * over the known table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSurName = CursorUtil.getColumnIndexOrThrow(_cursor, "surName");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfIsEmailValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmailValid");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfCodePhoneCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "codePhoneCountry");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "stateId");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipCode");
      final int _cursorIndexOfMemberCode = CursorUtil.getColumnIndexOrThrow(_cursor, "memberCode");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final ProfileModel _result;
      // moveToFirst is false on an empty table, which is the only way this method returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSurName;
        if (_cursor.isNull(_cursorIndexOfSurName)) {
          _tmpSurName = null;
        } else {
          _tmpSurName = _cursor.getString(_cursorIndexOfSurName);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        final boolean _tmpIsEmailValid;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmailValid);
        // Any non-zero integer reads back as true; for example, a stored 2 also yields true.
        _tmpIsEmailValid = _tmp != 0;
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        final String _tmpCodePhoneCountry;
        if (_cursor.isNull(_cursorIndexOfCodePhoneCountry)) {
          _tmpCodePhoneCountry = null;
        } else {
          _tmpCodePhoneCountry = _cursor.getString(_cursorIndexOfCodePhoneCountry);
        }
        final String _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        }
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        final int _tmpCountryId;
        _tmpCountryId = _cursor.getInt(_cursorIndexOfCountryId);
        final int _tmpStateId;
        _tmpStateId = _cursor.getInt(_cursorIndexOfStateId);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final String _tmpCity;
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpZipCode;
        if (_cursor.isNull(_cursorIndexOfZipCode)) {
          _tmpZipCode = null;
        } else {
          _tmpZipCode = _cursor.getString(_cursorIndexOfZipCode);
        }
        final String _tmpMemberCode;
        if (_cursor.isNull(_cursorIndexOfMemberCode)) {
          _tmpMemberCode = null;
        } else {
          _tmpMemberCode = _cursor.getString(_cursorIndexOfMemberCode);
        }
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final String _tmpAge;
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _tmpAge = null;
        } else {
          _tmpAge = _cursor.getString(_cursorIndexOfAge);
        }
        // Constructor arguments follow the same 18-column order as the insert statement.
        _result = new ProfileModel(_tmpId,_tmpName,_tmpSurName,_tmpEmail,_tmpIsEmailValid,_tmpPhone,_tmpCodePhoneCountry,_tmpBirthday,_tmpSex,_tmpCountryId,_tmpStateId,_tmpState,_tmpCity,_tmpAddress,_tmpZipCode,_tmpMemberCode,_tmpImageUrl,_tmpAge);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, so both are freed whether
      // mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object rowQuery(final SupportSQLiteQuery internalQuery,
      final Continuation<? super List<? extends ProfileModel>> p1) {
    // The signal is passed both to CoroutinesRoom and to the query, so cancelling the calling
    // coroutine can stop a running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument means no transaction is opened for this read.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<? extends ProfileModel>>() {
      @Override
      public List<? extends ProfileModel> call() throws Exception {
        // The caller's query can select any columns from any tables, so the rows are mapped by
        // name with the tolerant converter rather than fixed indexes.
        final Cursor _cursor = DBUtil.query(db, internalQuery, false, _cancellationSignal);
        try {
          // The list is sized from the row count up front; an empty result gives an empty list,
          // never null.
          final List<ProfileModel> _result = new ArrayList<ProfileModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProfileModel _item;
            _item = __entityCursorConverter(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, p1);
  }

  // Returns an empty list because every field is a primitive or a String, so no type converter is
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns absent from a raw query's result fall back to null, 0 or false.
  private ProfileModel __entityCursorConverter(Cursor cursor) {
    // getColumnIndex returns -1 for a missing column instead of throwing, and each field below
    // checks for that value before reading.
    final int id = cursor.getColumnIndex("id");
    final int name = cursor.getColumnIndex("name");
    final int surName = cursor.getColumnIndex("surName");
    final int email = cursor.getColumnIndex("email");
    final int isEmailValid = cursor.getColumnIndex("isEmailValid");
    final int phone = cursor.getColumnIndex("phone");
    final int codePhoneCountry = cursor.getColumnIndex("codePhoneCountry");
    final int birthday = cursor.getColumnIndex("birthday");
    final int sex = cursor.getColumnIndex("sex");
    final int countryId = cursor.getColumnIndex("countryId");
    final int stateId = cursor.getColumnIndex("stateId");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final int _cursorIndexOfCity = cursor.getColumnIndex("city");
    final int _cursorIndexOfAddress = cursor.getColumnIndex("address");
    final int _cursorIndexOfZipCode = cursor.getColumnIndex("zipCode");
    final int _cursorIndexOfMemberCode = cursor.getColumnIndex("memberCode");
    final int _cursorIndexOfImageUrl = cursor.getColumnIndex("imageUrl");
    final int _cursorIndexOfAge = cursor.getColumnIndex("age");
    final ProfileModel _entity;
    final long _tmpId;
    // Primitive fields check only for -1 and read a present column directly; a missing id becomes
    // 0, the same value the insert adapter turns into NULL.
    if (id == -1) {
      _tmpId = 0;
    }
    else {
      _tmpId = cursor.getLong(id);
    }
    final String _tmpName;
    // For strings, a missing column and an SQL NULL give the same result, null.
    if (name == -1 || cursor.isNull(name)) {
      _tmpName = null;
    }
    else {
      _tmpName = cursor.getString(name);
    }
    final String _tmpSurName;
    if (surName == -1 || cursor.isNull(surName)) {
      _tmpSurName = null;
    }
    else {
      _tmpSurName = cursor.getString(surName);
    }
    final String _tmpEmail;
    if (email == -1 || cursor.isNull(email)) {
      _tmpEmail = null;
    }
    else {
      _tmpEmail = cursor.getString(email);
    }
    final boolean _tmpIsEmailValid;
    if (isEmailValid == -1) {
      _tmpIsEmailValid = false;
    }
    else {
      // As in getUserProfile, any non-zero stored value maps to true.
      _tmpIsEmailValid = cursor.getInt(isEmailValid) != 0;
    }
    final String _tmpPhone;
    if (phone == -1 || cursor.isNull(phone)) {
      _tmpPhone = null;
    }
    else {
      _tmpPhone = cursor.getString(phone);
    }
    final String _tmpCodePhoneCountry;
    if (codePhoneCountry == -1 || cursor.isNull(codePhoneCountry)) {
      _tmpCodePhoneCountry = null;
    }
    else {
      _tmpCodePhoneCountry = cursor.getString(codePhoneCountry);
    }
    final String _tmpBirthday;
    if (birthday == -1 || cursor.isNull(birthday)) {
      _tmpBirthday = null;
    }
    else {
      _tmpBirthday = cursor.getString(birthday);
    }
    final int _tmpSex;
    // A missing sex, countryId or stateId column yields 0 for that field.
    if (sex == -1) {
      _tmpSex = 0;
    }
    else {
      _tmpSex = cursor.getInt(sex);
    }
    final int _tmpCountryId;
    if (countryId == -1) {
      _tmpCountryId = 0;
    }
    else {
      _tmpCountryId = cursor.getInt(countryId);
    }
    final int _tmpStateId;
    if (stateId == -1) {
      _tmpStateId = 0;
    }
    else {
      _tmpStateId = cursor.getInt(stateId);
    }
    final String _tmpState;
    if (_cursorIndexOfState == -1 || cursor.isNull(_cursorIndexOfState)) {
      _tmpState = null;
    }
    else {
      _tmpState = cursor.getString(_cursorIndexOfState);
    }
    final String _tmpCity;
    if (_cursorIndexOfCity == -1 || cursor.isNull(_cursorIndexOfCity)) {
      _tmpCity = null;
    }
    else {
      _tmpCity = cursor.getString(_cursorIndexOfCity);
    }
    final String _tmpAddress;
    if (_cursorIndexOfAddress == -1 || cursor.isNull(_cursorIndexOfAddress)) {
      _tmpAddress = null;
    }
    else {
      _tmpAddress = cursor.getString(_cursorIndexOfAddress);
    }
    final String _tmpZipCode;
    if (_cursorIndexOfZipCode == -1 || cursor.isNull(_cursorIndexOfZipCode)) {
      _tmpZipCode = null;
    }
    else {
      _tmpZipCode = cursor.getString(_cursorIndexOfZipCode);
    }
    final String _tmpMemberCode;
    if (_cursorIndexOfMemberCode == -1 || cursor.isNull(_cursorIndexOfMemberCode)) {
      _tmpMemberCode = null;
    }
    else {
      _tmpMemberCode = cursor.getString(_cursorIndexOfMemberCode);
    }
    final String _tmpImageUrl;
    if (_cursorIndexOfImageUrl == -1 || cursor.isNull(_cursorIndexOfImageUrl)) {
      _tmpImageUrl = null;
    }
    else {
      _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
    }
    final String _tmpAge;
    if (_cursorIndexOfAge == -1 || cursor.isNull(_cursorIndexOfAge)) {
      _tmpAge = null;
    }
    else {
      _tmpAge = cursor.getString(_cursorIndexOfAge);
    }
    // Argument order matches getUserProfile, so both read paths build the model the same way apart
    // from how they handle missing columns.
    _entity = new ProfileModel(_tmpId,_tmpName,_tmpSurName,_tmpEmail,_tmpIsEmailValid,_tmpPhone,_tmpCodePhoneCountry,_tmpBirthday,_tmpSex,_tmpCountryId,_tmpStateId,_tmpState,_tmpCity,_tmpAddress,_tmpZipCode,_tmpMemberCode,_tmpImageUrl,_tmpAge);
    return _entity;
  }
}
