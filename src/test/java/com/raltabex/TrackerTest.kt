/*
 * Tests Tracker and its helpers under Robolectric, against the SDK server that setUp starts fresh
 * for every test and tearDown stops. The asynchronous tests store the Outcome from the callback in
 * a local and wait with SdkTestSupport.await until it is set. Only then do they read
 * SharedPreferences, the server's records or shadowed system services.
 */
package com.raltabex

import android.app.ActivityManager
import android.os.PowerManager
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSValidateApkEnterprise
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.EncryptedManager
import com.raltabex.singleton.Tracker
import com.raltabex.storage.PrefsManager
import com.raltabex.utils.DoAsync
import com.telravio.stubserver.SdkServerStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    private lateinit var stub: SdkServerStub

    @Before fun setUp() { stub = SdkTestSupport.startServers() }

    @After fun tearDown() { stub.stop() }

    @Test
    fun configureCachesTheServersConfigurationAndTheLicenceIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        var outcome: Outcome? = null
        // The licence is refused, yet the assertions below still require the server's
        // configuration to be written to preferences.
        Tracker.getInstance(app).configure("acme-0-7") { outcome = it }
        SdkTestSupport.await { outcome != null }

        assertEquals(Outcome.Error(Errors.DS_ERROR_WRONG_APK_ENTERPRISE), outcome)
        assertEquals(DSValidateApkEnterprise.NOT_VALIDATE, DSManager.VALID_APK_ENTERPRISE)
        val prefs = PrefsManager.customPrefs(app)
        val cached = JSONObject(prefs.getString("SMART_PHONE_CONFIG", "")!!)
        // The cached DS_ServicePort must equal the ingest port of this run's server. That ties the
        // cache to this configure call.
        assertEquals(stub.ingestPort(), cached.getInt("DS_ServicePort"))
        assertEquals("acme", prefs.getString("APK_ENTERPRISE", ""))
    }

    @Test
    fun anonymousUserIdComesFromTheServerAndIsKept() {
        val app = RuntimeEnvironment.getApplication()
        var outcome: Outcome? = null
        Tracker.getInstance(app).getAnonymousUser { outcome = it }
        SdkTestSupport.await { outcome != null }

        val id = (outcome as Outcome.Success).data as String
        // The server must have issued exactly one anonymous id, the one given to the callback, and
        // that id is also stored under USERID.
        assertEquals(listOf(id), stub.store().anonymousIds)
        assertEquals(id, PrefsManager.customPrefs(app).getString("USERID", ""))
    }

    @Test
    fun backgroundWorkHandsItsResultToTheCallback() {
        var output: Any? = null
        // The second lambda does the work, and the first lambda receives its return value later,
        // so the test polls for it.
        DoAsync({ output = it }, { "body" }).execute()
        SdkTestSupport.await { output != null }
        assertEquals("body", output)
    }

    @Test
    fun aValueSavedUnderAHashedTagIsFound() {
        val app = RuntimeEnvironment.getApplication()
        DSManager.getInstance(app)
        // The value is put directly under hashTag("Spin"), so the test expects contains("pin") to
        // look up that same key.
        PrefsManager.customPrefs(app).edit().putString(EncryptedManager.hashTag("Spin"), "x").commit()
        assertTrue(EncryptedManager.contains("pin"))
    }

    @Test
    fun onlyADeviceWithNoOptimizationPassesTheCheck() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val activities = shadowOf(app.getSystemService(ActivityManager::class.java))
        assertEquals(Outcome.Success(DSNotification.DS_NOTIFICATION_OK), DSManager.getInstance(app).checkOptimizedDevice())
        // This is the same device, now with background activity restricted. The first assertion
        // runs before this line and depends on that order.
        activities.setBackgroundRestricted(true)
        assertEquals(Outcome.Error(Errors.DS_BACKGROUND_ACTIVITY_OPTIMIZED), DSManager.getInstance(app).checkOptimizedDevice())
    }
}
