/*
 * Drives the SDK's two automatic trip starts under Robolectric. One is a Bluetooth ACL connection
 * sent to BTReceiver. The other is activity-recognition results sent to
 * MotionDetectedActivitiesBroadcastReceiver, followed by simulated GPS fixes. setUp resets the SDK
 * singletons and starts the stub server, then grants location, activity and Bluetooth permissions
 * and switches GPS on. Each test configures Tracker, sends explicit broadcasts through
 * broadcast(), and checks whether DSRecordingTripService was asked to start.
 */
package com.raltabex

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import com.raltabex.enums.DSInternalMotionActivities
import com.raltabex.enums.DSMotionEvents
import com.raltabex.enums.DSTypeTrip
import com.raltabex.enums.Outcome
import com.raltabex.enums.TripLauncherMode
import com.raltabex.interfaces.ManagerInterface
import com.raltabex.models.BluetoothDevice
import com.raltabex.services.DSRecordingTripService
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.Tracker
import com.telravio.stubserver.SdkServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AutoStartTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private lateinit var stub: SdkServerStub
    /**
     * A getter rather than a stored value, so it always yields the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A listener that ignores every callback; the motion test registers it before its broadcasts.
     */
    private val listener = object : ManagerInterface {
        override fun startService(result: Outcome) {}
        override fun stopService(result: Outcome) {}
        override fun statusEventService(result: Outcome) {}
        override fun motionDetectedActivity(activity: DSInternalMotionActivities, percentage: Int) {}
        override fun motionStatus(result: DSMotionEvents) {}
    }

    @Before
    fun setUp() {
        // Runs first, so singletons left by an earlier test are cleared before Tracker.getInstance
        // is reached.
        stub = SdkTestSupport.startServers()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        // Location and the GPS provider are switched on so the fixes simulated in moving() come
        // from an enabled provider.
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After fun tearDown() { stub.stop() }

    /**
     * Naming the component makes the intent explicit, so only that receiver gets it. Idling the
     * main looper then runs onReceive and whatever it posts there.
     */
    private fun broadcast(intent: Intent, receiver: String) {
        app.sendBroadcast(intent.setComponent(ComponentName(app, receiver)))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun carBluetoothConnectionStartsATripOnlyForAStoredDevice() {
        val tracker = Tracker.getInstance(app)
        tracker.setUserId("driver-3") {}
        var mode: Outcome? = null
        // The stored list holds a single device, "Car" at 00:11:22:33:44:55. The callback sets
        // mode, and the await below polls until it has answered.
        tracker.setMode(TripLauncherMode.BLUETOOTH, listOf(BluetoothDevice("Car", "00:11:22:33:44:55", BluetoothDevice.BluetoothDeviceType.ProtocolNotIBeacon))) { mode = it }
        SdkTestSupport.await { mode != null }
        val adapter = BluetoothAdapter.getDefaultAdapter()

        // Builds an ACL_CONNECTED broadcast whose device extra is the adapter's remote device for
        // the given MAC address.
        fun connect(mac: String) = broadcast(Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
            .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac)), "com.raltabex.receiver.BTReceiver")

        // An address not in the stored list must not start anything; nextStartedService returns
        // null when no start is queued.
        connect("66:77:88:99:AA:BB")
        assertNull(shadowOf(app).nextStartedService)

        connect("00:11:22:33:44:55")
        lateinit var started: Intent
        // The start can come after background work, so the queue is polled, and the popped intent
        // is kept for the checks below.
        SdkTestSupport.await { shadowOf(app).nextStartedService?.also { started = it } != null }
        assertEquals(DSRecordingTripService::class.java.name, started.component!!.className)
        assertEquals("00:11:22:33:44:55", started.getParcelableExtra<android.bluetooth.BluetoothDevice>(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)!!.address)
        // The trip type is read from DSManager's static field, which the Bluetooth start has set.
        assertEquals(DSTypeTrip.DS_AUTOMATIC_BT_TRIP, DSManager.TYPE_TRIP)
    }

    @Test
    fun drivingDetectedWithHighConfidenceStartsATripOnceTheCarMoves() {
        val tracker = Tracker.getInstance(app)
        tracker.setListener(listener)
        tracker.setUserId("driver-4") {}

        // Wraps an in-vehicle activity at the given confidence in an ActivityRecognitionResult,
        // under the extra the receiver reads.
        fun detected(confidence: Int) = broadcast(Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
            ActivityRecognitionResult(DetectedActivity(DetectedActivity.IN_VEHICLE, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime())),
            "com.raltabex.receiver.MotionDetectedActivitiesBroadcastReceiver")
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location speed is in metres per second, so km/h is divided by 3.6; 50 km/h gives about
        // 13.9 m/s and 10 km/h about 2.8 m/s. The looper then advances 100 ms so the fix is
        // handled.
        fun moving(kmh: Float) {
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 40.4; longitude = -3.7; accuracy = 5f; speed = kmh / 3.6f; time = System.currentTimeMillis()
            })
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }

        // Confidence 60 followed by 50 km/h starts nothing.
        detected(60)
        moving(50f)
        assertNull(shadowOf(app).nextStartedService)

        // Confidence 90 with a slow fix of 10 km/h still starts nothing.
        detected(90)
        moving(10f)
        assertNull(shadowOf(app).nextStartedService)
        // The same high confidence followed by 50 km/h starts the recording service, with no await
        // needed.
        moving(50f)
        assertEquals(DSRecordingTripService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
