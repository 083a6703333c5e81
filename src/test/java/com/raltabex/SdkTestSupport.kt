/*
 * Gives each SDK test a reset state within one Robolectric process. startServers clears the cached
 * static instances of a fixed list of SDK classes, starts SdkServerStub and puts its base URL in
 * the ds.hosts system property. It also sets an ANDROID_ID and initialises WorkManager once per
 * process. await polls a condition while draining the main looper. Tests call startServers in
 * @Before and stop the returned stub in @After.
 */
package com.raltabex

import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkManager
import com.telravio.stubserver.SdkServerStub
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

/** Shared set-up of the SDK tests: the SDK's servers on this machine and a WorkManager. */
object SdkTestSupport {

    /** The SDK's singletons, which would otherwise keep the previous test's application. */
    private val singletons = listOf(
        "com.raltabex.singleton.DSManager", "com.raltabex.singleton.Tracker", "com.raltabex.singleton.MotionManager",
        "com.raltabex.singleton.location.LocationFactory", "com.raltabex.services.DSRecordingTripService",
        "com.raltabex.services.DSForzeSendDataService", "com.raltabex.reminder.repository.ReminderFactory",
        "com.raltabex.singleton.services.RecordingRepositoryFactory", "com.raltabex.singleton.services.ForceUploadataRepositoryFactory",
        "com.telravio.dsnetworking.DSManagerNetwork", "com.telravio.dscore.managers.DSCoreManager",
        "com.telravio.dscore.factories.PreferenceFactory", "com.telravio.dscore.factories.UserFactory",
        "com.telravio.dscore.factories.TripFactory", "com.telravio.dscore.factories.CommonFactory",
        "com.telravio.dscore.factories.ChallengeFactory", "com.telravio.dscore.factories.CollectivesFactory",
        "com.telravio.dscore.factories.ConfigFactory", "com.telravio.dscore.factories.LogsFactory",
        "com.telravio.dscore.factories.MetricsFactory", "com.telravio.dscore.factories.VehiclesFactory",
        "com.telravio.dscore.factories.MissionFactory", "com.telravio.dscore.factories.SignalFactory",
        "com.telravio.dscore.factories.LocationProviderFactory",
        "com.example.dsroom.manager.DSManagerDb", "com.example.dsroom.manager.DsRoomDb")

    fun startServers(): SdkServerStub {
        // Class.forName throws if a listed class cannot be loaded, which fails the test's set-up.
        for (name in singletons) {
            val c = Class.forName(name)
            // Only static fields typed as the class itself, the cached instance, or named
            // notifyReceiver are set to null; other static state is left as it was.
            c.declaredFields.filter { Modifier.isStatic(it.modifiers) && (it.type == c || it.name == "notifyReceiver") }.forEach {
                it.isAccessible = true
                it.set(null, null)
            }
            // isRunning flags go back to false; setBoolean needs a primitive boolean field and
            // throws on any other type.
            c.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.name == "isRunning" }.forEach {
                it.isAccessible = true
                it.setBoolean(null, false)
            }
        }
        val stub = SdkServerStub.start()
        // Code that reads ds.hosts is pointed at the stub's base URL instead of a remote host.
        System.setProperty("ds.hosts", stub.baseUrl())
        // A device always has its ANDROID_ID; Robolectric starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6789")
        // WorkManager.initialize throws IllegalStateException when WorkManager is already
        // initialised in the process, which is why that exception alone is caught. Work runs on
        // one background thread.
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        } catch (e: IllegalStateException) {
            // already initialised in this process
        }
        return stub
    }

    /** Runs the main looper until [done] holds (the SDK's network work runs on real threads). */
    fun await(timeoutMs: Long = 15000, done: () -> Boolean) {
        // The deadline is wall-clock time; with the default 15000 ms and 20 ms sleeps, that is
        // roughly 750 polls.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // check throws IllegalStateException with "timed out" once the deadline has passed.
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            // The sleep lets the SDK's real threads make progress between idles of the main
            // looper.
            Thread.sleep(20)
        }
    }
}
