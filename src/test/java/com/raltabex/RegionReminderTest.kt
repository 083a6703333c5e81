/*
 * Checks region reminders end to end. DSManager.addRegion stores a reminder in ReminderFactory's
 * repository, and a geofence-exit broadcast carrying that reminder's id posts a notification. The
 * test stands in for Play services twice: it waits for the addRegion callback, then builds the
 * exit intent in the form Play services delivers and sends it straight to
 * GeofenceTransitionsBroadcastReceiver. setUp resets the SDK singletons and starts the stub
 * servers.
 */
package com.raltabex

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.Geofence
import com.raltabex.enums.DSInternalMotionActivities
import com.raltabex.enums.DSMotionEvents
import com.raltabex.enums.Outcome
import com.raltabex.interfaces.ManagerInterface
import com.raltabex.reminder.repository.ReminderFactory
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.Tracker
import com.telravio.stubserver.SdkServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RegionReminderTest {

    private lateinit var stub: SdkServerStub
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { stub = SdkTestSupport.startServers() }

    @After fun tearDown() { stub.stop() }

    @Test
    fun regionReminderIsKeptWithItsGeofenceAndLeavingItIsNotified() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A listener that ignores every callback, registered with Tracker before the region is
        // added.
        Tracker.getInstance(app).setListener(object : ManagerInterface {
            override fun startService(result: Outcome) {}
            override fun stopService(result: Outcome) {}
            override fun statusEventService(result: Outcome) {}
            override fun motionDetectedActivity(activity: DSInternalMotionActivities, percentage: Int) {}
            override fun motionStatus(result: DSMotionEvents) {}
        })
        var added: Outcome? = null
        // The region is given only as a point, with no radius.
        DSManager.getInstance(app).addRegion(Location("gps").apply { latitude = 40.4; longitude = -3.7 }) { added = it }
        // Play services answers the geofence request (here it reports that it is missing).
        SdkTestSupport.await { added != null }
        // single() fails unless exactly one reminder is stored. The reminder is therefore kept
        // even though the geofence request was answered as missing.
        val reminder = ReminderFactory.getRepository()!!.getAll().single()
        // 600 m comes from addRegion, since the test passed no radius; the comparison is exact.
        assertEquals(600.0, reminder.radius!!, 0.0)
        assertEquals(40.4, reminder.latLng!!.latitude, 0.0)

        // Play services reports that the device left the reminder's geofence.
        val geofence = Geofence.Builder().setRequestId(reminder.id).setCircularRegion(40.4, -3.7, 600f)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
        // The transition type and the serialized geofence list go under the extras Play services
        // uses for a geofencing event; the component makes the broadcast explicit.
        val transition = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(SafeParcelableSerializer.serializeToBytes(geofence as SafeParcelable)))
            .setComponent(ComponentName(app, "com.raltabex.reminder.service.GeofenceTransitionsBroadcastReceiver"))
        app.sendBroadcast(transition)
        // Runs the receiver and whatever it posts to the main looper before the notification is
        // read.
        ShadowLooper.idleMainLooper()

        // single() requires exactly one posted notification; its title is compared literally.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("GEOFENCES MAGIC", notification.extras.getString(Notification.EXTRA_TITLE))
    }
}
