/*
 * Records trips end to end under Robolectric. startTrip configures against the SDK server, sets a
 * user and starts a trip. It then builds DSRecordingTripService from the intent the tracker asked
 * to start, because Robolectric records started services instead of running them. drive feeds GPS
 * fixes one second apart and advances the main looper after each one. The tests then check the
 * events stored in UsersDBHelper, the frames the server received, the Outcomes gathered by
 * listener, or the trip status. Pause and resume hand later start intents to the service by hand
 * in the same way.
 */
package com.raltabex

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.raltabex.enums.DSEvents
import com.raltabex.enums.DSInternalMotionActivities
import com.raltabex.enums.DSMotionEvents
import com.raltabex.enums.DSNotification
import com.raltabex.interfaces.ManagerInterface
import com.raltabex.models.DSLocation
import com.raltabex.enums.DSValidateApkEnterprise
import com.raltabex.enums.Outcome
import com.raltabex.services.DSRecordingTripService
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.Tracker
import com.raltabex.storage.UsersDBHelper
import com.telravio.stubserver.SdkServerStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TripRecordingTest {

    private lateinit var stub: SdkServerStub
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        stub = SdkTestSupport.startServers()
        // Fine and background location, a GPS provider that is switched on and an active network
        // with the internet capability let the tracker see location and connectivity as available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After fun tearDown() { stub.stop() }

    /**
     * Collects the start, stop and status Outcomes sent to listener, in arrival order. Motion
     * callbacks are ignored.
     */
    private val events = mutableListOf<Outcome>()
    private val listener = object : ManagerInterface {
        override fun startService(result: Outcome) { events.add(result) }
        override fun stopService(result: Outcome) { events.add(result) }
        override fun statusEventService(result: Outcome) { events.add(result) }
        override fun motionDetectedActivity(activity: DSInternalMotionActivities, percentage: Int) {}
        override fun motionStatus(result: DSMotionEvents) {}
    }

    /** Configures, passes the licence check as a validated key would, and starts a manual trip. */
    private fun startTrip(tracker: Tracker): ServiceController<DSRecordingTripService> {
        tracker.setListener(listener)
        var configured: Outcome? = null
        tracker.configure("acme-0-7") { configured = it }
        SdkTestSupport.await { configured != null }
        // Behind the licence check (the stand-in refuses it): what a validated key gives.
        DSManager.VALID_APK_ENTERPRISE = DSValidateApkEnterprise.VALIDATE
        tracker.setUserId("driver-1") {}

        var started: Outcome? = null
        tracker.start(null) { started = it }
        // Lets the work posted by start run, so the service start is recorded before
        // nextStartedService reads it.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        // The service is created and given its start command by hand, with start id 1, from the
        // intent the tracker sent.
        val service = Robolectric.buildService(DSRecordingTripService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        SdkTestSupport.await { started != null }
        assertEquals(Outcome.Success(DSNotification.DS_RECORDING_TRIP), started)
        // Gives the new service main-looper time for its first steps before any fix arrives.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        return service
    }

    private fun drive(seconds: Int, beforeFix: (Int) -> Unit = {}) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (i in 0 until seconds) {
            beforeFix(i)
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // Fix i lies i × 0.0005° north of 40.4, so fix 0 is at 40.4 and fix 1 is at
                // 40.4005, all at -3.7. Each fix has 5 m accuracy, 12 m/s speed and a time i
                // seconds ahead.
                latitude = 40.4 + i * 0.0005; longitude = -3.7; accuracy = 5f; speed = 12f
                time = System.currentTimeMillis() + i * 1000L
            })
            // One second of looper time per fix lets the service handle each fix before the next
            // one; beforeFix runs just ahead of it.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
    }

    @Test
    fun manualTripStoresEventsAndSendsThemToTheIngestWhichAcknowledgesThem() {
        startTrip(Tracker.getInstance(app))
        drive(5)
        val db = UsersDBHelper(app)
        val stored = db.readNotSendedEvent(100).size
        // The >= check allows more stored events than fixes.
        assertTrue(stored >= 5)

        // Advancing time lets the pending events be sent, and await then waits for the unsent list
        // to empty.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        SdkTestSupport.await { db.readNotSendedEvent(100).isEmpty() }
        // single() fails unless the events went out in exactly one frame. That frame must carry
        // the user id and as many events as were stored, and those events must now be in the sent
        // table.
        val frame = stub.store().frames.single()
        assertEquals("driver-1", frame.get("uid").asString)
        assertEquals(stored, frame.getAsJsonArray("ev").size())
        assertEquals(stored, db.readSendedEvent(100).size)
    }

    @Test
    fun framesAverageTheAccelerometerReadingsTakenAtEachFix() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is added before the trip starts, so it exists when the service looks
        // for sensors.
        shadowOf(sensors).addSensor(accelerometer)
        startTrip(Tracker.getInstance(app))
        // The framework hands every reading of a sensor over in the same event object.
        val reading = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 0f)).build()
        drive(2) { i ->
            reading.values[0] = 1f + 2 * i
            shadowOf(sensors).sendSensorEventToListeners(reading)
        }
        val last = JSONObject(UsersDBHelper(app).readNotSendedEvent(100).last().second)
        assertEquals(2.0, last.getJSONObject("ac").getDouble("x1"), 0.001)
    }

    @Test
    fun stopEndsTheTripWithAnEndEventAndTellsTheListener() {
        val tracker = Tracker.getInstance(app)
        val service = startTrip(tracker)
        drive(2)
        var stopped: Outcome? = null
        tracker.stop { stopped = it }
        // Robolectric only records the stop, so the test checks that it targeted the recording
        // service and then destroys the service itself to run its shutdown.
        assertEquals(DSRecordingTripService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        ShadowLooper.idleMainLooper()
        SdkTestSupport.await { stopped != null }
        assertEquals(Outcome.Success(DSNotification.DS_STOP_TRIP), stopped)

        assertTrue(events.contains(Outcome.Success(DSNotification.DS_STOP_TRIP)))
        assertTrue(!tracker.isRunningService())
        val last = JSONObject(UsersDBHelper(app).readNotSendedEvent(100).last().second)
        // The trip must end with an END event as the last stored one.
        assertEquals(DSEvents.EVENT_TYPE_END.value, last.getString("t"))
    }

    /** The next start of the recording service (the stop of a trip may also start the upload service). */
    private fun nextRecordingStart(): Intent {
        var intent = shadowOf(app).nextStartedService
        // If no recording-service start is queued, nextStartedService gives null, and the loop
        // fails with a NullPointerException.
        while (intent.component!!.className != DSRecordingTripService::class.java.name) intent = shadowOf(app).nextStartedService
        return intent
    }

    /** Starts a trip, drives two fixes and pauses it: the service gets the pause command, then stops. */
    private fun pausedTrip(tracker: Tracker) {
        val service = startTrip(tracker)
        drive(2)
        // The pause reaches the running service as another start intent, with start id 2, before
        // it is destroyed.
        DSManager.getInstance(app).pauseService()
        service.withIntent(nextRecordingStart()).startCommand(0, 2)
        service.destroy()
        ShadowLooper.idleMainLooper()
    }

    /** The recording service, asked to start again, starts and takes its first steps. */
    private fun recordingStartsAgain() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Robolectric.buildService(DSRecordingTripService::class.java, nextRecordingStart()).create().startCommand(0, 1)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
    }

    @Test
    fun resumingAPausedTripKeepsItsStartAndStopPositions() {
        val tracker = Tracker.getInstance(app)
        pausedTrip(tracker)

        DSManager.getInstance(app).reStartService()
        recordingStartsAgain()

        val status = tracker.getStatus()
        // Positions are compared as strings. The end string uses the same expression as fix 1 in
        // drive, so the double and its toString match exactly.
        assertEquals(DSLocation("40.4", "-3.7"), status.startLocation)
        assertEquals(DSLocation((40.4 + 0.0005).toString(), "-3.7"), status.endLocation)
    }

    @Test
    fun startingWhilePausedEndsThePausedTripAndOpensANewOne() {
        val tracker = Tracker.getInstance(app)
        pausedTrip(tracker)
        val db = UsersDBHelper(app)
        val pausedId = JSONObject(db.readNotSendedEvent(100).last().second).getInt("id")

        tracker.start(null) {}
        recordingStartsAgain()

        val last = db.readNotSendedEvent(100).takeLast(2).map { JSONObject(it.second) }
        // Starting while paused must store an END for the paused trip, then a START for a new trip
        // whose id is one higher.
        assertEquals(listOf(DSEvents.EVENT_TYPE_END.value, DSEvents.EVENT_TYPE_START.value), last.map { it.getString("t") })
        assertEquals(listOf(pausedId, pausedId + 1), last.map { it.getInt("id") })
    }

    @Test
    fun pendingEventsAreUploadedOverHttp() {
        val tracker = Tracker.getInstance(app)
        var configured: Outcome? = null
        tracker.configure("acme-0-7") { configured = it }
        SdkTestSupport.await { configured != null }
        tracker.setUserId("driver-2") {}
        // Events of a trip recorded earlier and not sent yet.
        val db = UsersDBHelper(app)
        // Three events are inserted straight into the database, with no trip running. Their sq
        // runs from 1 to 3 so the test can check the send order.
        for (sq in 1..3) db.insertEvent("""{"t":"2","id":7,"sq":$sq}""")

        tracker.sendPendingTrackingData()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        SdkTestSupport.await { db.readNotSendedEvent(100).isEmpty() }

        val frame = stub.store().frames.single()
        assertEquals("driver-2", frame.get("uid").asString)
        // The single frame must carry the current user id and the events in insertion order.
        assertEquals(listOf(1, 2, 3), frame.getAsJsonArray("ev").map { it.asJsonObject.get("sq").asInt })
    }
}
