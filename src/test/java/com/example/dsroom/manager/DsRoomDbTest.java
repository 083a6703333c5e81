/*
 * Exercises the Room database DsRoomDb under Robolectric: DAO insert, update, delete and
 * clearAllTables, the UserRepository wrapper over AccessDao, and migration of a hand-built
 * version-1 file. Suspending DAO writes are driven from Java through runBlocking in write().
 * Blocking reads go to a one-thread executor in offMain(). After each test the singleton's
 * INSTANCE field is closed and set to null by reflection, so the next getDatabase call opens the
 * database again.
 */
package com.example.dsroom.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.dsroom.dao.AccessDao;
import com.example.dsroom.dao.UserDao;
import com.example.dsroom.entity.AccessModel;
import com.example.dsroom.entity.SettingsModel;
import com.example.dsroom.entity.UserModel;
import com.example.dsroom.repository.UserRepository;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DsRoomDbTest {
    /** Version 1 of the schema: version 3 without the columns that MIGRATION_1_2 and MIGRATION_2_3 add. */
    private static final String[] SCHEMA_V1 = {
            "CREATE TABLE `home_insight_model_table` (`id` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `insightText` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `s_monthly_ds_model_table` (`monthDate` TEXT NOT NULL, `monthText` TEXT NOT NULL, `tripsCount` INTEGER NOT NULL, `unseenTripsCount` INTEGER NOT NULL, PRIMARY KEY(`monthDate`))",
            "CREATE TABLE `phone_model_table` (`id_phone` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location` INTEGER NOT NULL, `realTime` INTEGER NOT NULL, `bluetooth` TEXT NOT NULL)",
            "CREATE TABLE `profile_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `surName` TEXT NOT NULL, `email` TEXT NOT NULL, `isEmailValid` INTEGER NOT NULL, `phone` TEXT NOT NULL, `codePhoneCountry` TEXT NOT NULL, `birthday` TEXT NOT NULL, `sex` INTEGER NOT NULL, `countryId` INTEGER NOT NULL, `stateId` INTEGER NOT NULL, `state` TEXT NOT NULL, `city` TEXT NOT NULL, `address` TEXT NOT NULL, `zipCode` TEXT NOT NULL, `memberCode` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `age` TEXT NOT NULL)",
            "CREATE TABLE `setting_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` TEXT NOT NULL, `id_phone` INTEGER NOT NULL, `location` INTEGER NOT NULL, `realTime` INTEGER NOT NULL, `bluetooth` TEXT NOT NULL, `id_notification` INTEGER NOT NULL, `display` TEXT NOT NULL, `mail` TEXT NOT NULL, `audio` TEXT NOT NULL)",
            "CREATE TABLE `biscuit_activity_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `today` TEXT NOT NULL, `week` TEXT NOT NULL, `month` TEXT NOT NULL, `absolute` TEXT NOT NULL)",
            "CREATE TABLE `access_model_table` (`apiVersion` INTEGER, `assistanceCallMisdn` TEXT, `assistanceLogoUrl` TEXT, `assistanceLogoBackground` TEXT, `dsUserId` TEXT NOT NULL, `engineerId` INTEGER, `language` TEXT, `scAnimationResponse` TEXT, `smartPhoneConfigId` INTEGER, `token` TEXT, `userType` INTEGER, `lastTripDate` TEXT, `isWhenAgreedByBothConditions` INTEGER NOT NULL, `variantCampaignId` INTEGER, `registrationCountryId` INTEGER, `isNew` INTEGER NOT NULL, `registrationLat` REAL, `registrationLon` REAL, `lastConfigurationUpdate` TEXT, PRIMARY KEY(`dsUserId`))",
            "CREATE TABLE `biscuit_score_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `monthId` INTEGER NOT NULL, `imagePath` TEXT NOT NULL, `score` INTEGER NOT NULL, `scoreAbsolute` INTEGER NOT NULL, `imageAbsolute` TEXT NOT NULL, `apkId` TEXT NOT NULL)",
            "CREATE TABLE `smart_mile_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `progress` INTEGER NOT NULL, `nextLevel` INTEGER NOT NULL, `pendingSmiles` INTEGER NOT NULL, `obtainedSmiles` INTEGER NOT NULL, `obtainedSmilesSafety` INTEGER NOT NULL, `obtainedSmilesSocial` INTEGER NOT NULL, `obtainedSmilesSustainable` INTEGER NOT NULL, `requiredSmilesSocial` INTEGER NOT NULL, `requiredSmilesSafety` INTEGER NOT NULL, `requiredSmilesSustainable` INTEGER NOT NULL)",
            "CREATE TABLE `device_model_table` (`language` TEXT NOT NULL, `uuid` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `imei` TEXT NOT NULL, `apkKey` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `phoneModel` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `registrationTimeZone` TEXT NOT NULL, PRIMARY KEY(`uuid`))",
            "CREATE TABLE `smart_coin_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `smartCoins` INTEGER NOT NULL)",
            "CREATE TABLE `user_model_table` (`id` INTEGER NOT NULL, `ds_user_id` TEXT NOT NULL, `name` TEXT NOT NULL, `password` TEXT NOT NULL, `social_id` INTEGER NOT NULL, `token_code` TEXT NOT NULL, `token_third_party` TEXT NOT NULL, `type_user` INTEGER NOT NULL, `last_trip_date` TEXT NOT NULL, `smartphone_config_id` INTEGER NOT NULL, `last_configuration_update` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `achievement_model_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripID` INTEGER NOT NULL, `callToAction` TEXT NOT NULL, `icon` TEXT NOT NULL, `description` TEXT NOT NULL, `title` TEXT NOT NULL, `label` TEXT NOT NULL, `isBig` INTEGER NOT NULL)"
    };

    /**
     * The Robolectric application, against which the database file path is resolved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The shape a Kotlin suspend function has when called from Java: its last parameter is the
     * Continuation, and it returns either the result or the suspension marker, hence Object.
     */
    interface Write {
        Object call(Continuation<? super Unit> continuation);
    }

    /**
     * Runs one suspend call inside runBlocking on the calling thread and returns only once it has
     * completed. This way a read that follows always sees the write, and an exception thrown by
     * the DAO fails the test.
     */
    private static void write(Write write) throws InterruptedException {
        BuildersKt.<Unit>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> write.call(continuation));
    }

    /** Room refuses blocking reads on the main thread, where Robolectric runs the test. */
    private static <T> T offMain(Callable<T> read) throws Exception {
        // A fresh executor per read. It is shut down in finally, so no worker thread outlives the
        // read. get() blocks the test thread and rethrows a failed read wrapped in
        // ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(read).get();
        } finally {
            executor.shutdown();
        }
    }

    @After
    public void closeDatabase() throws Exception {
        // The cached database instance is reached by reflection, since the test cannot reset it
        // through the companion.
        Field instance = DsRoomDb.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The field is null when the test never opened the database, as after a failed set-up.
        DsRoomDb db = (DsRoomDb) instance.get(null);
        if (db != null) {
            db.close();
        }
        // Setting the field to null keeps the next test's getDatabase from handing back the
        // instance just closed here.
        instance.set(null, null);
    }

    @Test
    public void sessionRowsAreStoredUpdatedDeletedAndCleared() throws Exception {
        DsRoomDb db = DsRoomDb.Companion.getDatabase(context);
        AccessDao accessDao = db.accessDao();
        UserDao userDao = db.userDao();
        // dsUserId "ds-7" is the access table's primary key in the schema above; the token starts
        // as "token-1".
        AccessModel access = new AccessModel(2, null, null, null, "ds-7", null, "es", null, 4, "token-1", 1,
                null, true, null, null, false, 40.4, -3.7, null, false);
        write(c -> accessDao.insert(access, c));
        write(c -> userDao.insert(new UserModel(0L, "ds-7", "a@b.c", "pw", 1, "token-1", "", 1, "", 4, ""), c));

        // One access row is expected. assertEquals relies on AccessModel.equals, so the row must
        // read back matching the inserted object.
        List<AccessModel> stored = offMain(accessDao::getAllAccess);
        assertEquals(1, stored.size());
        assertEquals(access, stored.get(0));
        assertEquals("ds-7", offMain(userDao::getUser).getDsUserId());

        // The same object is changed and passed to update. The read then expects token-2 in the
        // first row, with no second row added.
        access.setToken("token-2");
        write(c -> accessDao.update(access, c));
        assertEquals("token-2", offMain(accessDao::getAllAccess).get(0).getToken());

        write(c -> accessDao.delete(access, c));
        assertTrue(offMain(accessDao::getAllAccess).isEmpty());

        // clearAllTables also runs on the executor because Room rejects it on the main thread. The
        // Callable returns null only because it must return a value.
        offMain(() -> {
            db.clearAllTables();
            return null;
        });
        // The user table is emptied too, so getUser gives null: clearAllTables reaches more than
        // the access table.
        assertNull(offMain(userDao::getUser));
    }

    @Test
    public void accessRepositoryFindsAndClearsOnlyAccessRows() throws Exception {
        DsRoomDb db = DsRoomDb.Companion.getDatabase(context);
        UserDao userDao = db.userDao();
        // The repository is built over the access DAO only, while the user row goes in through
        // UserDao directly.
        UserRepository repository = new UserRepository(db.accessDao());
        AccessModel access = new AccessModel(2, null, null, null, "ds-7", null, "es", null, 4, "token-1", 1,
                null, true, null, null, false, 40.4, -3.7, null, false);
        write(c -> repository.insert(access, c));
        write(c -> userDao.insert(new UserModel(0L, "ds-7", "a@b.c", "pw", 1, "token-1", "", 1, "", 4, ""), c));

        // findAll returns a list, so it is run through runBlocking directly; write() discards
        // results.
        assertEquals(List.of(access), BuildersKt.<List<? extends AccessModel>>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.findAll(c)));
        // deleteAll takes only the continuation, so its method reference fits the Write interface.
        write(repository::deleteAll);
        // Access rows are gone while the user row below survives, which shows deleteAll is limited
        // to the access table.
        assertTrue(offMain(db.accessDao()::getAllAccess).isEmpty());
        assertEquals("ds-7", offMain(userDao::getUser).getDsUserId());
    }

    @Test
    public void versionOneFileIsMigratedToVersionThree() throws Exception {
        // The version-1 file is written where the database named "ds_room_database" lives, before
        // getDatabase opens it. mkdirs covers a fresh application that has no databases directory
        // yet.
        File file = context.getDatabasePath("ds_room_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : SCHEMA_V1) {
            v1.execSQL(sql);
        }
        // Only the primary key and the NOT NULL columns that have no default are given; every
        // other access column stays NULL.
        v1.execSQL("INSERT INTO access_model_table (dsUserId, token, isWhenAgreedByBothConditions, isNew) VALUES ('ds-1', 'tk', 1, 0)");
        // The setting row carries unitSystem 2 in its user JSON and an enabled flag in its
        // Bluetooth JSON; the assertions after the migration look for both.
        v1.execSQL("INSERT INTO setting_model_table (id, user, id_phone, location, realTime, bluetooth, id_notification, display, mail, audio)"
                + " VALUES (1, '{\"unitSystem\":2}', 0, 1, 0, '{\"enabled\":true,\"devices\":[]}', 0, '{}', '{}', '{}')");
        // setVersion sets SQLite's user_version, which Room reads as the stored schema version. At
        // 1, Room has to migrate to the current version rather than create the tables.
        v1.setVersion(1);
        // The handle is closed before Room opens the same file.
        v1.close();

        DsRoomDb db = DsRoomDb.Companion.getDatabase(context);
        AccessModel access = offMain(db.accessDao()::getAllAccess).get(0);
        assertEquals("tk", access.getToken());
        // The existing row is expected to read false for this flag after the migration.
        assertFalse(access.getMustAcceptNewTnC());
        SettingsModel settings = offMain(db.userSettingsDao()::getUserSetting);
        // Both automatic-start flags are expected to be false after the migration, and Bluetooth
        // enabled, matching the row's Bluetooth JSON.
        assertFalse(settings.getPhone().getAutomaticStart());
        assertFalse(settings.getPhone().getAllowsAutomaticStartHighPrecision());
        assertTrue(settings.getPhone().getBluetooth().getEnabled());
        // The unit system comes from the "unitSystem":2 stored in the v1 row's user column.
        assertEquals(2, settings.getUser().getUnitSystem());
    }
}
