/*
 * Opens the app's SQLite file through Room, builds its thirteen entity tables when the file is
 * new, checks every table's shape after an upgrade, and hands out the DAO implementations that
 * read and write those tables. createOpenHelper wires a RoomOpenHelper delegate into the helper
 * factory from the Room configuration. RoomOpenHelper then calls createAllTables for a new file,
 * the migrate hooks plus onValidateSchema for an older version, dropAllTables for a destructive
 * rebuild, and onOpen on every open. The same thirteen table names recur in the create, drop,
 * validate, tracker and clear lists, so adding or renaming a table means editing all five in step.
 * The DAO getters share this instance as their lock and as the database each DAO is built on.
 */
package com.example.dsroom.manager;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.example.dsroom.dao.AccessDao;
import com.example.dsroom.dao.AccessDao_Impl;
import com.example.dsroom.dao.AchievementDao;
import com.example.dsroom.dao.AchievementDao_Impl;
import com.example.dsroom.dao.BiscuitActivityDao;
import com.example.dsroom.dao.BiscuitActivityDao_Impl;
import com.example.dsroom.dao.BiscuitScoreDao;
import com.example.dsroom.dao.BiscuitScoreDao_Impl;
import com.example.dsroom.dao.DeviceDao;
import com.example.dsroom.dao.DeviceDao_Impl;
import com.example.dsroom.dao.HomeInsightDao;
import com.example.dsroom.dao.HomeInsightDao_Impl;
import com.example.dsroom.dao.SettingDao;
import com.example.dsroom.dao.SettingDao_Impl;
import com.example.dsroom.dao.SmartCoinDao;
import com.example.dsroom.dao.SmartCoinDao_Impl;
import com.example.dsroom.dao.SmartMileDao;
import com.example.dsroom.dao.SmartMileDao_Impl;
import com.example.dsroom.dao.UserDao;
import com.example.dsroom.dao.UserDao_Impl;
import com.example.dsroom.dao.UserProfileDao;
import com.example.dsroom.dao.UserProfileDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of DsRoomDb, version 3: creates and validates the tables of the entities
 * the database lists, opens older files through the migrations that getDatabase registers, and
 * hands out one DAO implementation each, built on first use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DsRoomDb_Impl extends DsRoomDb {
  // Cached DAO, null until userDao first runs. It is volatile so that a thread reading it outside
  // the lock sees either null or a fully built object, never a half-published one. The ten DAO
  // fields below follow the same rule, each with its own getter.
  private volatile UserDao _userDao;

  private volatile BiscuitScoreDao _biscuitScoreDao;

  private volatile SmartMileDao _smartMileDao;

  private volatile DeviceDao _deviceDao;

  private volatile SmartCoinDao _smartCoinDao;

  // Holds a SettingDao even though the field is named after user settings; only userSettingsDao
  // reads or writes it.
  private volatile SettingDao _userSettingsDao;

  private volatile UserProfileDao _userProfileDao;

  private volatile BiscuitActivityDao _biscuitActivityDao;

  private volatile AccessDao _accessDao;

  private volatile HomeInsightDao _homeInsightDao;

  private volatile AchievementDao _achievementDao;

  // The base class calls this while setting the database up. It builds the callback that carries
  // all schema logic, then asks the configured factory for a helper around it. The callbacks
  // inside run only when the helper actually opens the file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is the schema version stamped on the file. For example, a file stamped 2 sends
    // RoomOpenHelper down its upgrade path from 2 to 3: onPreMigrate, the registered migrations,
    // onValidateSchema, onPostMigrate, and then an identity update, in that order.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs for a file that has no schema yet, and again right after dropAllTables during a
      // destructive rebuild. IF NOT EXISTS keeps each statement harmless when the table is already
      // there. Every column here must agree with its block in onValidateSchema, or a later upgrade
      // check reports the table.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id has no AUTOINCREMENT, so the row key is whatever id the stored object carries rather
        // than one SQLite picks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_insight_model_table` (`id` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `insightText` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Mirrors SMonthlyDSModel, with monthDate as a TEXT key. A second object with an existing
        // monthDate therefore collides on the key; whether it replaces the row or fails is decided
        // by the DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_monthly_ds_model_table` (`monthDate` TEXT NOT NULL, `monthText` TEXT NOT NULL, `tripsCount` INTEGER NOT NULL, `unseenTripsCount` INTEGER NOT NULL, PRIMARY KEY(`monthDate`))");
        // AUTOINCREMENT makes SQLite issue ids above any it has issued before for this table,
        // tracked in sqlite_sequence. Deleting rows never lowers that counter: if the highest id
        // ever given was 7, the next row gets 8 even after the table was emptied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phone_model_table` (`id_phone` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location` INTEGER NOT NULL, `realTime` INTEGER NOT NULL, `bluetooth` TEXT NOT NULL, `allowsAutomaticStartHighPrecision` INTEGER NOT NULL, `automaticStart` INTEGER NOT NULL)");
        // All eighteen profile columns are NOT NULL, so an insert that leaves any of them null
        // fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `surName` TEXT NOT NULL, `email` TEXT NOT NULL, `isEmailValid` INTEGER NOT NULL, `phone` TEXT NOT NULL, `codePhoneCountry` TEXT NOT NULL, `birthday` TEXT NOT NULL, `sex` INTEGER NOT NULL, `countryId` INTEGER NOT NULL, `stateId` INTEGER NOT NULL, `state` TEXT NOT NULL, `city` TEXT NOT NULL, `address` TEXT NOT NULL, `zipCode` TEXT NOT NULL, `memberCode` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `age` TEXT NOT NULL)");
        // Repeats the phone columns (id_phone, location, realTime, bluetooth and the two
        // automatic-start flags) as plain columns of its own row. Nothing ties them to
        // phone_model_table, because no foreign key is declared, so the two tables can hold
        // different values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` TEXT NOT NULL, `id_phone` INTEGER NOT NULL, `location` INTEGER NOT NULL, `realTime` INTEGER NOT NULL, `bluetooth` TEXT NOT NULL, `allowsAutomaticStartHighPrecision` INTEGER NOT NULL, `automaticStart` INTEGER NOT NULL, `id_notification` INTEGER NOT NULL, `display` TEXT NOT NULL, `mail` TEXT NOT NULL, `audio` TEXT NOT NULL)");
        // The four period columns have TEXT affinity, so any number written to them is stored,
        // compared and sorted as text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `biscuit_activity_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `today` TEXT NOT NULL, `week` TEXT NOT NULL, `month` TEXT NOT NULL, `absolute` TEXT NOT NULL)");
        // Unlike the other tables, most access columns accept NULL. Only dsUserId,
        // isWhenAgreedByBothConditions, isNew and mustAcceptNewTnC are NOT NULL. dsUserId is a
        // TEXT primary key, which allows one row per user id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `access_model_table` (`apiVersion` INTEGER, `assistanceCallMisdn` TEXT, `assistanceLogoUrl` TEXT, `assistanceLogoBackground` TEXT, `dsUserId` TEXT NOT NULL, `engineerId` INTEGER, `language` TEXT, `scAnimationResponse` TEXT, `smartPhoneConfigId` INTEGER, `token` TEXT, `userType` INTEGER, `lastTripDate` TEXT, `isWhenAgreedByBothConditions` INTEGER NOT NULL, `variantCampaignId` INTEGER, `registrationCountryId` INTEGER, `isNew` INTEGER NOT NULL, `registrationLat` REAL, `registrationLon` REAL, `lastConfigurationUpdate` TEXT, `mustAcceptNewTnC` INTEGER NOT NULL, PRIMARY KEY(`dsUserId`))");
        // monthId is an ordinary column, not a key, so several score rows may share a month; rows
        // are told apart by the autoincrement id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `biscuit_score_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `monthId` INTEGER NOT NULL, `imagePath` TEXT NOT NULL, `score` INTEGER NOT NULL, `scoreAbsolute` INTEGER NOT NULL, `imageAbsolute` TEXT NOT NULL, `apkId` TEXT NOT NULL)");
        // The ten counter columns after id are NOT NULL integers with no default, so every insert
        // must supply each one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smart_mile_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `progress` INTEGER NOT NULL, `nextLevel` INTEGER NOT NULL, `pendingSmiles` INTEGER NOT NULL, `obtainedSmiles` INTEGER NOT NULL, `obtainedSmilesSafety` INTEGER NOT NULL, `obtainedSmilesSocial` INTEGER NOT NULL, `obtainedSmilesSustainable` INTEGER NOT NULL, `requiredSmilesSocial` INTEGER NOT NULL, `requiredSmilesSafety` INTEGER NOT NULL, `requiredSmilesSustainable` INTEGER NOT NULL)");
        // The device row is keyed by the uuid text rather than an integer id. latitude and
        // longitude use REAL, SQLite's floating-point affinity.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_model_table` (`language` TEXT NOT NULL, `uuid` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `imei` TEXT NOT NULL, `apkKey` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `phoneModel` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `registrationTimeZone` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // Holds only an autoincrement id and a single integer count per row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `smart_coin_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `smartCoins` INTEGER NOT NULL)");
        // These column names are snake_case, unlike the other tables. onValidateSchema expects
        // exactly these names, so renaming a column on either side breaks validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_model_table` (`id` INTEGER NOT NULL, `ds_user_id` TEXT NOT NULL, `name` TEXT NOT NULL, `password` TEXT NOT NULL, `social_id` INTEGER NOT NULL, `token_code` TEXT NOT NULL, `token_third_party` TEXT NOT NULL, `type_user` INTEGER NOT NULL, `last_trip_date` TEXT NOT NULL, `smartphone_config_id` INTEGER NOT NULL, `last_configuration_update` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // SQLite has no boolean type, so isBig is stored as INTEGER. tripID is a plain column,
        // which lets several achievement rows share one trip.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `achievement_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripID` INTEGER NOT NULL, `callToAction` TEXT NOT NULL, `icon` TEXT NOT NULL, `description` TEXT NOT NULL, `title` TEXT NOT NULL, `label` TEXT NOT NULL, `isBig` INTEGER NOT NULL)");
        // room_master_table is Room's own bookkeeping table; it holds the identity hash of this
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash equals the string passed to RoomOpenHelper after onValidateSchema, and
        // RoomOpenHelper compares the two on each later open, refusing to open on a mismatch. A
        // schema edit therefore needs a new hash in both places. INSERT OR REPLACE with a fixed id
        // keeps a single row, so rerunning after a rebuild overwrites it instead of adding a
        // second.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '00a14598878f6f71586a5ffac11b7ff8')");
      }

      // Used when Room rebuilds the file instead of migrating it. It removes all thirteen entity
      // tables, and every stored row with them. room_master_table is not dropped; the following
      // createAllTables overwrites its hash row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `home_insight_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `s_monthly_ds_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `phone_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `profile_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `setting_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `biscuit_activity_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `access_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `biscuit_score_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `smart_mile_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `device_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `smart_coin_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_model_table`");
        _db.execSQL("DROP TABLE IF EXISTS `achievement_model_table`");
        // mCallbacks holds the RoomDatabase.Callback objects given when the database was built,
        // and may be null, hence the check. Each callback learns of the rebuild only after the
        // tables are already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, so registered callbacks can seed data into
      // empty tables. It does not fire for a file that already existed.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migrate step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle on the base class, which reports isOpen from it.
        mDatabase = _db;
        // Sets the invalidation tracker up on this connection, so writes to the tables listed in
        // createInvalidationTracker are recorded and their observers are notified.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before the registered migrations on an upgrade. It drops the sync triggers Room
      // creates for FTS content tables, so migrations can reshape tables without those triggers in
      // the way.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty: no table needs rebuilding after a migration here. RoomOpenHelper runs the schema
      // check before this hook and updates the stored identity after it.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // After a migration every table must match its entity, column by column (type affinity,
      // NOT NULL and primary key position); a mismatch stops the open with the two shapes.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo from literal column specs, reads the live
        // table, and returns a failed result at the first difference, so the tables after it go
        // unchecked. Each map's initial capacity is just its column count.
        final HashMap<String, TableInfo.Column> _columnsHomeInsightModel = new HashMap<String, TableInfo.Column>(3);
        // The arguments are the name, the type affinity, NOT NULL, and the position in the primary
        // key (1 is the first and here only key column, 0 means not part of the key). No default
        // value is expected.
        _columnsHomeInsightModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeInsightModel.put("isSeen", new TableInfo.Column("isSeen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeInsightModel.put("insightText", new TableInfo.Column("insightText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared for any table, so the live table must have none
        // either. An index added by a migration would fail this comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeInsightModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeInsightModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeInsightModel = new TableInfo("home_insight_model_table", _columnsHomeInsightModel, _foreignKeysHomeInsightModel, _indicesHomeInsightModel);
        final TableInfo _existingHomeInsightModel = TableInfo.read(_db, "home_insight_model_table");
        if (! _infoHomeInsightModel.equals(_existingHomeInsightModel)) {
          // The message names the table and its entity class and prints both shapes. That text is
          // what RoomOpenHelper puts in the exception it throws on a failed result.
          return new RoomOpenHelper.ValidationResult(false, "home_insight_model_table(com.example.dsroom.entity.HomeInsightModel).\n"
                  + " Expected:\n" + _infoHomeInsightModel + "\n"
                  + " Found:\n" + _existingHomeInsightModel);
        }
        // For example, if a migration left tripsCount nullable, the Found side shows notNull=false
        // against the expected true. The open then fails with this table's message, and the tables
        // below are not checked.
        final HashMap<String, TableInfo.Column> _columnsSMonthlyDSModel = new HashMap<String, TableInfo.Column>(4);
        _columnsSMonthlyDSModel.put("monthDate", new TableInfo.Column("monthDate", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSMonthlyDSModel.put("monthText", new TableInfo.Column("monthText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSMonthlyDSModel.put("tripsCount", new TableInfo.Column("tripsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSMonthlyDSModel.put("unseenTripsCount", new TableInfo.Column("unseenTripsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSMonthlyDSModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSMonthlyDSModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSMonthlyDSModel = new TableInfo("s_monthly_ds_model_table", _columnsSMonthlyDSModel, _foreignKeysSMonthlyDSModel, _indicesSMonthlyDSModel);
        final TableInfo _existingSMonthlyDSModel = TableInfo.read(_db, "s_monthly_ds_model_table");
        if (! _infoSMonthlyDSModel.equals(_existingSMonthlyDSModel)) {
          return new RoomOpenHelper.ValidationResult(false, "s_monthly_ds_model_table(com.example.dsroom.entity.SMonthlyDSModel).\n"
                  + " Expected:\n" + _infoSMonthlyDSModel + "\n"
                  + " Found:\n" + _existingSMonthlyDSModel);
        }
        // This table's key column is id_phone rather than id, so a migration that creates it must
        // use that name with key position 1.
        final HashMap<String, TableInfo.Column> _columnsPhoneModel = new HashMap<String, TableInfo.Column>(6);
        _columnsPhoneModel.put("id_phone", new TableInfo.Column("id_phone", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneModel.put("location", new TableInfo.Column("location", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneModel.put("realTime", new TableInfo.Column("realTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneModel.put("bluetooth", new TableInfo.Column("bluetooth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneModel.put("allowsAutomaticStartHighPrecision", new TableInfo.Column("allowsAutomaticStartHighPrecision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneModel.put("automaticStart", new TableInfo.Column("automaticStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoneModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoneModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhoneModel = new TableInfo("phone_model_table", _columnsPhoneModel, _foreignKeysPhoneModel, _indicesPhoneModel);
        final TableInfo _existingPhoneModel = TableInfo.read(_db, "phone_model_table");
        if (! _infoPhoneModel.equals(_existingPhoneModel)) {
          return new RoomOpenHelper.ValidationResult(false, "phone_model_table(com.example.dsroom.entity.PhoneModel).\n"
                  + " Expected:\n" + _infoPhoneModel + "\n"
                  + " Found:\n" + _existingPhoneModel);
        }
        // Eighteen columns are expected, and only id is a key; each one must also be NOT NULL in
        // the live table.
        final HashMap<String, TableInfo.Column> _columnsProfileModel = new HashMap<String, TableInfo.Column>(18);
        _columnsProfileModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("surName", new TableInfo.Column("surName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("isEmailValid", new TableInfo.Column("isEmailValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("codePhoneCountry", new TableInfo.Column("codePhoneCountry", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("birthday", new TableInfo.Column("birthday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("countryId", new TableInfo.Column("countryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("stateId", new TableInfo.Column("stateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("zipCode", new TableInfo.Column("zipCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("memberCode", new TableInfo.Column("memberCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileModel.put("age", new TableInfo.Column("age", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfileModel = new TableInfo("profile_model_table", _columnsProfileModel, _foreignKeysProfileModel, _indicesProfileModel);
        final TableInfo _existingProfileModel = TableInfo.read(_db, "profile_model_table");
        if (! _infoProfileModel.equals(_existingProfileModel)) {
          return new RoomOpenHelper.ValidationResult(false, "profile_model_table(com.example.dsroom.entity.ProfileModel).\n"
                  + " Expected:\n" + _infoProfileModel + "\n"
                  + " Found:\n" + _existingProfileModel);
        }
        // setting_model_table is checked for all twelve columns, including the copied phone
        // columns, so a migration has to carry those along too.
        final HashMap<String, TableInfo.Column> _columnsSettingsModel = new HashMap<String, TableInfo.Column>(12);
        _columnsSettingsModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("id_phone", new TableInfo.Column("id_phone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("location", new TableInfo.Column("location", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("realTime", new TableInfo.Column("realTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("bluetooth", new TableInfo.Column("bluetooth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("allowsAutomaticStartHighPrecision", new TableInfo.Column("allowsAutomaticStartHighPrecision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("automaticStart", new TableInfo.Column("automaticStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("id_notification", new TableInfo.Column("id_notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("display", new TableInfo.Column("display", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("mail", new TableInfo.Column("mail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingsModel.put("audio", new TableInfo.Column("audio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettingsModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettingsModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettingsModel = new TableInfo("setting_model_table", _columnsSettingsModel, _foreignKeysSettingsModel, _indicesSettingsModel);
        final TableInfo _existingSettingsModel = TableInfo.read(_db, "setting_model_table");
        if (! _infoSettingsModel.equals(_existingSettingsModel)) {
          return new RoomOpenHelper.ValidationResult(false, "setting_model_table(com.example.dsroom.entity.SettingsModel).\n"
                  + " Expected:\n" + _infoSettingsModel + "\n"
                  + " Found:\n" + _existingSettingsModel);
        }
        // Four TEXT columns plus the id key; their TEXT affinity must match the live columns
        // exactly.
        final HashMap<String, TableInfo.Column> _columnsBiscuitActivityModel = new HashMap<String, TableInfo.Column>(5);
        _columnsBiscuitActivityModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitActivityModel.put("today", new TableInfo.Column("today", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitActivityModel.put("week", new TableInfo.Column("week", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitActivityModel.put("month", new TableInfo.Column("month", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitActivityModel.put("absolute", new TableInfo.Column("absolute", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBiscuitActivityModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBiscuitActivityModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBiscuitActivityModel = new TableInfo("biscuit_activity_model_table", _columnsBiscuitActivityModel, _foreignKeysBiscuitActivityModel, _indicesBiscuitActivityModel);
        final TableInfo _existingBiscuitActivityModel = TableInfo.read(_db, "biscuit_activity_model_table");
        if (! _infoBiscuitActivityModel.equals(_existingBiscuitActivityModel)) {
          return new RoomOpenHelper.ValidationResult(false, "biscuit_activity_model_table(com.example.dsroom.entity.BiscuitActivityModel).\n"
                  + " Expected:\n" + _infoBiscuitActivityModel + "\n"
                  + " Found:\n" + _existingBiscuitActivityModel);
        }
        // Here the NOT NULL flag is false for the optional columns. A migration that adds them
        // with NOT NULL, or that drops NOT NULL from isNew, no longer matches.
        final HashMap<String, TableInfo.Column> _columnsAccessModel = new HashMap<String, TableInfo.Column>(20);
        _columnsAccessModel.put("apiVersion", new TableInfo.Column("apiVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("assistanceCallMisdn", new TableInfo.Column("assistanceCallMisdn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("assistanceLogoUrl", new TableInfo.Column("assistanceLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("assistanceLogoBackground", new TableInfo.Column("assistanceLogoBackground", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // dsUserId is the only key column, at position 1, and must be NOT NULL even though it is
        // TEXT.
        _columnsAccessModel.put("dsUserId", new TableInfo.Column("dsUserId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("engineerId", new TableInfo.Column("engineerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("scAnimationResponse", new TableInfo.Column("scAnimationResponse", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("smartPhoneConfigId", new TableInfo.Column("smartPhoneConfigId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("userType", new TableInfo.Column("userType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("lastTripDate", new TableInfo.Column("lastTripDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This flag and isNew and mustAcceptNewTnC below are the non-key columns in this table
        // that must be NOT NULL.
        _columnsAccessModel.put("isWhenAgreedByBothConditions", new TableInfo.Column("isWhenAgreedByBothConditions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("variantCampaignId", new TableInfo.Column("variantCampaignId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("registrationCountryId", new TableInfo.Column("registrationCountryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("registrationLat", new TableInfo.Column("registrationLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("registrationLon", new TableInfo.Column("registrationLon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("lastConfigurationUpdate", new TableInfo.Column("lastConfigurationUpdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccessModel.put("mustAcceptNewTnC", new TableInfo.Column("mustAcceptNewTnC", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccessModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccessModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccessModel = new TableInfo("access_model_table", _columnsAccessModel, _foreignKeysAccessModel, _indicesAccessModel);
        final TableInfo _existingAccessModel = TableInfo.read(_db, "access_model_table");
        if (! _infoAccessModel.equals(_existingAccessModel)) {
          return new RoomOpenHelper.ValidationResult(false, "access_model_table(com.example.dsroom.entity.AccessModel).\n"
                  + " Expected:\n" + _infoAccessModel + "\n"
                  + " Found:\n" + _existingAccessModel);
        }
        // Seven columns are expected, with only id as key, so monthId must stay a plain column in
        // the live table.
        final HashMap<String, TableInfo.Column> _columnsBiscuitScoreModel = new HashMap<String, TableInfo.Column>(7);
        _columnsBiscuitScoreModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitScoreModel.put("monthId", new TableInfo.Column("monthId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitScoreModel.put("imagePath", new TableInfo.Column("imagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitScoreModel.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitScoreModel.put("scoreAbsolute", new TableInfo.Column("scoreAbsolute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitScoreModel.put("imageAbsolute", new TableInfo.Column("imageAbsolute", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiscuitScoreModel.put("apkId", new TableInfo.Column("apkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBiscuitScoreModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBiscuitScoreModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBiscuitScoreModel = new TableInfo("biscuit_score_model_table", _columnsBiscuitScoreModel, _foreignKeysBiscuitScoreModel, _indicesBiscuitScoreModel);
        final TableInfo _existingBiscuitScoreModel = TableInfo.read(_db, "biscuit_score_model_table");
        if (! _infoBiscuitScoreModel.equals(_existingBiscuitScoreModel)) {
          return new RoomOpenHelper.ValidationResult(false, "biscuit_score_model_table(com.example.dsroom.entity.BiscuitScoreModel).\n"
                  + " Expected:\n" + _infoBiscuitScoreModel + "\n"
                  + " Found:\n" + _existingBiscuitScoreModel);
        }
        // Eleven columns are expected; every counter must be a NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsSmartMileModel = new HashMap<String, TableInfo.Column>(11);
        _columnsSmartMileModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("nextLevel", new TableInfo.Column("nextLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("pendingSmiles", new TableInfo.Column("pendingSmiles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("obtainedSmiles", new TableInfo.Column("obtainedSmiles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("obtainedSmilesSafety", new TableInfo.Column("obtainedSmilesSafety", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("obtainedSmilesSocial", new TableInfo.Column("obtainedSmilesSocial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("obtainedSmilesSustainable", new TableInfo.Column("obtainedSmilesSustainable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("requiredSmilesSocial", new TableInfo.Column("requiredSmilesSocial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("requiredSmilesSafety", new TableInfo.Column("requiredSmilesSafety", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartMileModel.put("requiredSmilesSustainable", new TableInfo.Column("requiredSmilesSustainable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartMileModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartMileModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmartMileModel = new TableInfo("smart_mile_model_table", _columnsSmartMileModel, _foreignKeysSmartMileModel, _indicesSmartMileModel);
        final TableInfo _existingSmartMileModel = TableInfo.read(_db, "smart_mile_model_table");
        if (! _infoSmartMileModel.equals(_existingSmartMileModel)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_mile_model_table(com.example.dsroom.entity.SmartMileModel).\n"
                  + " Expected:\n" + _infoSmartMileModel + "\n"
                  + " Found:\n" + _existingSmartMileModel);
        }
        // language is entered before uuid, but map order does not matter to the comparison; only
        // each column's flags do.
        final HashMap<String, TableInfo.Column> _columnsDeviceModel = new HashMap<String, TableInfo.Column>(10);
        _columnsDeviceModel.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // uuid carries key position 1, so a live table keyed on an integer id instead would fail
        // this check.
        _columnsDeviceModel.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("imei", new TableInfo.Column("imei", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("apkKey", new TableInfo.Column("apkKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("phoneModel", new TableInfo.Column("phoneModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("osVersion", new TableInfo.Column("osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceModel.put("registrationTimeZone", new TableInfo.Column("registrationTimeZone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceModel = new TableInfo("device_model_table", _columnsDeviceModel, _foreignKeysDeviceModel, _indicesDeviceModel);
        final TableInfo _existingDeviceModel = TableInfo.read(_db, "device_model_table");
        if (! _infoDeviceModel.equals(_existingDeviceModel)) {
          return new RoomOpenHelper.ValidationResult(false, "device_model_table(com.example.dsroom.entity.DeviceModel).\n"
                  + " Expected:\n" + _infoDeviceModel + "\n"
                  + " Found:\n" + _existingDeviceModel);
        }
        // The smallest table: two NOT NULL integers, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsSmartCoinModel = new HashMap<String, TableInfo.Column>(2);
        _columnsSmartCoinModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartCoinModel.put("smartCoins", new TableInfo.Column("smartCoins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartCoinModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartCoinModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmartCoinModel = new TableInfo("smart_coin_model_table", _columnsSmartCoinModel, _foreignKeysSmartCoinModel, _indicesSmartCoinModel);
        final TableInfo _existingSmartCoinModel = TableInfo.read(_db, "smart_coin_model_table");
        if (! _infoSmartCoinModel.equals(_existingSmartCoinModel)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_coin_model_table(com.example.dsroom.entity.SmartCoinModel).\n"
                  + " Expected:\n" + _infoSmartCoinModel + "\n"
                  + " Found:\n" + _existingSmartCoinModel);
        }
        // The snake_case names here must match the live columns exactly, letter for letter.
        final HashMap<String, TableInfo.Column> _columnsUserModel = new HashMap<String, TableInfo.Column>(11);
        _columnsUserModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("ds_user_id", new TableInfo.Column("ds_user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("social_id", new TableInfo.Column("social_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("token_code", new TableInfo.Column("token_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("token_third_party", new TableInfo.Column("token_third_party", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("type_user", new TableInfo.Column("type_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("last_trip_date", new TableInfo.Column("last_trip_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("smartphone_config_id", new TableInfo.Column("smartphone_config_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserModel.put("last_configuration_update", new TableInfo.Column("last_configuration_update", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserModel = new TableInfo("user_model_table", _columnsUserModel, _foreignKeysUserModel, _indicesUserModel);
        final TableInfo _existingUserModel = TableInfo.read(_db, "user_model_table");
        if (! _infoUserModel.equals(_existingUserModel)) {
          return new RoomOpenHelper.ValidationResult(false, "user_model_table(com.example.dsroom.entity.UserModel).\n"
                  + " Expected:\n" + _infoUserModel + "\n"
                  + " Found:\n" + _existingUserModel);
        }
        // Eight columns are expected; isBig is checked as INTEGER, the affinity the CREATE
        // statement gives it.
        final HashMap<String, TableInfo.Column> _columnsAchievementModel = new HashMap<String, TableInfo.Column>(8);
        _columnsAchievementModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("tripID", new TableInfo.Column("tripID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("callToAction", new TableInfo.Column("callToAction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementModel.put("isBig", new TableInfo.Column("isBig", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAchievementModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAchievementModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAchievementModel = new TableInfo("achievement_model_table", _columnsAchievementModel, _foreignKeysAchievementModel, _indicesAchievementModel);
        final TableInfo _existingAchievementModel = TableInfo.read(_db, "achievement_model_table");
        if (! _infoAchievementModel.equals(_existingAchievementModel)) {
          return new RoomOpenHelper.ValidationResult(false, "achievement_model_table(com.example.dsroom.entity.AchievementModel).\n"
                  + " Expected:\n" + _infoAchievementModel + "\n"
                  + " Found:\n" + _existingAchievementModel);
        }
        // Reached only when all thirteen tables matched; RoomOpenHelper then continues with
        // onPostMigrate.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "00a14598878f6f71586a5ffac11b7ff8", "00a14598878f6f71586a5ffac11b7ff8");
    // The helper opens the file named in the Room configuration, and the callback above drives its
    // create, upgrade and open steps. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration and decides which SQLite implementation backs
    // the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The base class calls this to build its tracker. Observers can watch only the tables named
  // here; registering an observer on a name missing from this list fails.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables and no database views are declared.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match the CREATE statements exactly; a table left out here would never
    // notify its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "home_insight_model_table","s_monthly_ds_model_table","phone_model_table","profile_model_table","setting_model_table","biscuit_activity_model_table","access_model_table","biscuit_score_model_table","smart_mile_model_table","device_model_table","smart_coin_model_table","user_model_table","achievement_model_table");
  }

  // Empties every table in one transaction (UserDataSourceDb.clearSession), then checkpoints
  // and vacuums the file so the removed rows do not stay on disk.
  @Override
  public void clearAllTables() {
    // Room throws IllegalStateException if this runs on the main thread, unless main-thread
    // queries were allowed when the database was built.
    super.assertNotMainThread();
    // Works on the writable handle directly, since the deletes, the checkpoint and VACUUM all run
    // on this one connection.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the base class's transaction rather than the handle's, so Room syncs its invalidation
      // triggers first and notifies observers of these tables once the transaction ends.
      super.beginTransaction();
      // No foreign keys exist between these tables, so the order of the deletes does not matter.
      // The AUTOINCREMENT counters in sqlite_sequence survive, so ids keep rising after a clear.
      _db.execSQL("DELETE FROM `home_insight_model_table`");
      _db.execSQL("DELETE FROM `s_monthly_ds_model_table`");
      _db.execSQL("DELETE FROM `phone_model_table`");
      _db.execSQL("DELETE FROM `profile_model_table`");
      _db.execSQL("DELETE FROM `setting_model_table`");
      _db.execSQL("DELETE FROM `biscuit_activity_model_table`");
      _db.execSQL("DELETE FROM `access_model_table`");
      _db.execSQL("DELETE FROM `biscuit_score_model_table`");
      _db.execSQL("DELETE FROM `smart_mile_model_table`");
      _db.execSQL("DELETE FROM `device_model_table`");
      _db.execSQL("DELETE FROM `smart_coin_model_table`");
      _db.execSQL("DELETE FROM `user_model_table`");
      _db.execSQL("DELETE FROM `achievement_model_table`");
      // Reached only if all thirteen deletes succeed. Any exception skips it, and endTransaction
      // then rolls back every delete, so the database is never left half-cleared.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, and also lets the base class refresh the invalidation
      // tracker.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller wrapped this call in its own transaction,
      // that outer one is still open after endTransaction, so the vacuum is skipped instead of
      // throwing.
      if (!_db.inTransaction()) {
        // Rewrites the file without the pages freed by the deletes. Because it sits in the finally
        // block, it also runs after a rolled-back failure, before the exception propagates.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Room uses this map, keyed by DAO interface, to check that every converter class a DAO needs
  // was supplied when the database was built. Each list comes from that DAO's own implementation.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Holds one entry for each of the eleven DAO types the getters below hand out.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BiscuitScoreDao.class, BiscuitScoreDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SmartMileDao.class, SmartMileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SmartCoinDao.class, SmartCoinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SettingDao.class, SettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserProfileDao.class, UserProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BiscuitActivityDao.class, BiscuitActivityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AccessDao.class, AccessDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HomeInsightDao.class, HomeInsightDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AchievementDao.class, AchievementDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no automatic migration here needs a spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations exist. Every upgrade to version 3 therefore depends on Migration
  // objects supplied when the database is built. Without a path from the file's version, Room
  // either rebuilds destructively, if that was allowed, or fails to open.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking. The unsynchronized read serves every call after the first; only while
  // the field is still null does a thread take the lock on this database and check again.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // This second check stops a thread that waited for the lock from building a second
        // instance. If two threads both saw null, the first builds the DAO, and the second finds
        // it set and returns the same object.
        if(_userDao == null) {
          // Built once for this database object, so a separate DsRoomDb_Impl instance gets its own
          // DAOs.
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same lazy, locked construction as userDao. BiscuitScoreDao_Impl is created on the first call
  // and the same object is returned on every later one.
  @Override
  public BiscuitScoreDao biscuitScoreDao() {
    if (_biscuitScoreDao != null) {
      return _biscuitScoreDao;
    } else {
      synchronized(this) {
        if(_biscuitScoreDao == null) {
          _biscuitScoreDao = new BiscuitScoreDao_Impl(this);
        }
        return _biscuitScoreDao;
      }
    }
  }

  // Locks on this database like every other getter, so first calls to different getters briefly
  // wait on one another.
  @Override
  public SmartMileDao smartMileDao() {
    if (_smartMileDao != null) {
      return _smartMileDao;
    } else {
      synchronized(this) {
        if(_smartMileDao == null) {
          _smartMileDao = new SmartMileDao_Impl(this);
        }
        return _smartMileDao;
      }
    }
  }

  // The DeviceDao is built once on the first call; the volatile field makes it visible to other
  // threads without the lock.
  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  // Same pattern: the inner null test guards against two threads racing on the first call.
  @Override
  public SmartCoinDao smartCoinDao() {
    if (_smartCoinDao != null) {
      return _smartCoinDao;
    } else {
      synchronized(this) {
        if(_smartCoinDao == null) {
          _smartCoinDao = new SmartCoinDao_Impl(this);
        }
        return _smartCoinDao;
      }
    }
  }

  // Returns a SettingDao_Impl under the userSettingsDao name, built and cached the same way as the
  // other DAOs.
  @Override
  public SettingDao userSettingsDao() {
    if (_userSettingsDao != null) {
      return _userSettingsDao;
    } else {
      synchronized(this) {
        if(_userSettingsDao == null) {
          _userSettingsDao = new SettingDao_Impl(this);
        }
        return _userSettingsDao;
      }
    }
  }

  // Lazily builds the profile DAO once per database instance, under the shared lock.
  @Override
  public UserProfileDao userProfileDao() {
    if (_userProfileDao != null) {
      return _userProfileDao;
    } else {
      synchronized(this) {
        if(_userProfileDao == null) {
          _userProfileDao = new UserProfileDao_Impl(this);
        }
        return _userProfileDao;
      }
    }
  }

  // Same double-checked construction; later calls return the cached BiscuitActivityDao_Impl
  // straight from the volatile field.
  @Override
  public BiscuitActivityDao biscuitActivityDao() {
    if (_biscuitActivityDao != null) {
      return _biscuitActivityDao;
    } else {
      synchronized(this) {
        if(_biscuitActivityDao == null) {
          _biscuitActivityDao = new BiscuitActivityDao_Impl(this);
        }
        return _biscuitActivityDao;
      }
    }
  }

  // AccessDao_Impl is created on first use and then reused for the life of this database object.
  @Override
  public AccessDao accessDao() {
    if (_accessDao != null) {
      return _accessDao;
    } else {
      synchronized(this) {
        if(_accessDao == null) {
          _accessDao = new AccessDao_Impl(this);
        }
        return _accessDao;
      }
    }
  }

  // Follows the same lock-then-recheck steps as the other getters before creating
  // HomeInsightDao_Impl.
  @Override
  public HomeInsightDao homeInsightDao() {
    if (_homeInsightDao != null) {
      return _homeInsightDao;
    } else {
      synchronized(this) {
        if(_homeInsightDao == null) {
          _homeInsightDao = new HomeInsightDao_Impl(this);
        }
        return _homeInsightDao;
      }
    }
  }

  // The last getter follows the same scheme; any new DAO added to the database needs a volatile
  // field and a getter shaped like this one.
  @Override
  public AchievementDao achievementDao() {
    if (_achievementDao != null) {
      return _achievementDao;
    } else {
      synchronized(this) {
        if(_achievementDao == null) {
          _achievementDao = new AchievementDao_Impl(this);
        }
        return _achievementDao;
      }
    }
  }
}
