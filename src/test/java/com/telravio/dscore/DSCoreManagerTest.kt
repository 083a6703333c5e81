/*
 * Tests DSCoreManager and LocationProviderFactory under Robolectric, with the SDK server started
 * before each test and stopped after it. The account test signs a user up and in through the
 * server. It then puts a frame for that user into stub.store() and expects its event id among the
 * unseen trips. The location test sets last known fixes on two providers and checks which one is
 * picked.
 */
package com.telravio.dscore

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.raltabex.SdkTestSupport
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.data.user.responses.DsUserResponse
import com.telravio.dscore.factories.LocationProviderFactory
import com.telravio.dscore.managers.DSCoreManager
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.responses.trips.UnSeenTripResponse
import com.telravio.stubserver.SdkServerStub
import kotlinx.coroutines.runBlocking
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
class DSCoreManagerTest {

    private lateinit var stub: SdkServerStub

    @Before fun setUp() { stub = SdkTestSupport.startServers() }

    @After fun tearDown() { stub.stop() }

    @Test
    fun signUpSignInAndTheUsersUnseenTrips() = runBlocking {
        val core = DSCoreManager.inicialize(RuntimeEnvironment.getApplication())
        core.configure("acme-1-7")

        val signUp = core.signUp(DSUserRequest("ana@example.com", "secret1"))
        val userId = ((signUp as DSResult.Success).data as DsUserResponse).dsUserId!!
        // A second sign-up with the same email must fail, and so must a sign-in with a wrong
        // password.
        assertTrue(core.signUp(DSUserRequest("ana@example.com", "other")) is DSResult.Error)
        assertTrue(core.signIn(DSUserRequest("ana@example.com", "wrong")) is DSResult.Error)
        val signIn = core.signIn(DSUserRequest("ana@example.com", "secret1")) as DSResult.Success
        assertEquals(userId, (signIn.data as DsUserResponse).dsUserId)
        assertEquals(userId, core.getDsUserSession()?.dsUserId)

        // A trip of this user has reached the server.
        val event = JsonObject().apply { addProperty("id", 42); addProperty("t", 1) }
        // The frame is added directly, in the uid-plus-ev shape of uploaded frames, so no trip
        // needs recording. The int id 42 must come back as 42L.
        stub.store().frames.add(JsonObject().apply { addProperty("uid", userId); add("ev", JsonArray().apply { add(event) }) })
        val unseen = core.getUnseenTripsIds() as DSResult.Success
        assertEquals(listOf(42L), (unseen.data as UnSeenTripResponse).unseentrips)
    }

    @Test
    fun firstLocationIsTheMoreAccurateFix() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { accuracy = 5f })
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply { accuracy = 40f })
        // GPS reports 5 m accuracy and network reports 40 m. The smaller radius is the better fix,
        // so GPS must be chosen.
        assertEquals(LocationManager.GPS_PROVIDER, LocationProviderFactory.init(app).getFirstLocation()?.provider)
    }
}
