/*
 * Tests the signal channel. After configuring the SDK and signing up a user on the stub server,
 * registering a DSSignalInterface asks for DSSignalService, which the test then creates and starts
 * itself. Payloads the stub hub publishes are checked both as listener callbacks and as objects
 * saved through the core's getSignalObject and SignalDataSourceDb. A second test feeds the
 * service's handler a repeated hub frame until invalidSession fires. A third converts a level-up
 * response whose optional fields are null.
 */
package com.raltabex

import android.os.Message
import com.example.dsroom.entity.SmartCoinModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.interfaces.DSSignalInterface
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.Tracker
import com.raltabex.utils.DSSignalResult
import com.raltabex.utils.DSSignalTypes
import com.telravio.dscore.data.signal.SignalDataSourceDb
import com.telravio.dscore.data.signal.responses.DSAchievementResponse
import com.telravio.dscore.data.signal.responses.DSCallToActionResponse
import com.telravio.dscore.data.signal.responses.DSLevelUpResponse
import com.telravio.dscore.data.signal.responses.DSSmartCoinResponse
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.data.user.responses.DsUserResponse
import com.telravio.dscore.signal.DSSignalService
import com.telravio.dscore.utils.wrappers.signal.SignalWrapper
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.stubserver.SdkServerStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.telravio.dscore.signal.enums.DSSignalResult as CoreSignalResult
import com.telravio.dscore.signal.enums.DSSignalTypes as CoreSignalTypes

@RunWith(RobolectricTestRunner::class)
class SignalTest {

    private lateinit var stub: SdkServerStub
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { stub = SdkTestSupport.startServers() }

    @After fun tearDown() { stub.stop() }

    /**
     * configure is given the key "acme-1-7", and the code waits for its callback before DSManager
     * is used.
     */
    private fun configuredManager(): DSManager {
        var configured: Outcome? = null
        Tracker.getInstance(app).configure("acme-1-7") { configured = it }
        SdkTestSupport.await { configured != null }
        return DSManager.getInstance(app)
    }

    @Test
    fun hubPayloadIsHandedToTheListenerAndSaved() {
        val manager = configuredManager()
        // signUp is a suspend call run through runBlocking. The cast fails the test if sign-up did
        // not succeed, and the returned dsUserId is the id the hub publishes to.
        val user = runBlocking { manager.core().signUp(DSUserRequest("bo@example.com", "pw-1")) } as DSResult.Success
        val userId = (user.data as DsUserResponse).dsUserId!!

        var received: DSSignalResult? = null
        manager.setSignal(object : DSSignalInterface {
            override fun onSignalReceived(signalObject: DSSignalResult) { received = signalObject }
            override fun invalidSession(error: Errors) {}
            override fun closed() {}
        })
        // peek leaves the start request queued, so the next line can pop it with
        // nextStartedService.
        SdkTestSupport.await { shadowOf(app).peekNextStartedService() != null }
        // Robolectric does not run started services by itself: buildService creates the service
        // with that intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DSSignalService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The hub only delivers once the service reports it is connected.
        SdkTestSupport.await { DSSignalService.isConnectedToSignal }

        // The hub pushes this user's new SmartCoins balance for the app version 7.
        assertEquals(1, stub.publish(userId, DSSignalTypes.SMARTCOINS.value, JsonObject().apply { addProperty("apkid", 7); addProperty("sm", 120) }))
        SdkTestSupport.await { received != null }
        // The listener gets the typed result, compared by equals.
        assertEquals(DSSignalResult.Success(DSSignalTypes.SMARTCOINS, DSSmartCoinResponse(120)), received)
        // Saving happens apart from the callback, so the stored object is polled; each read runs
        // on the IO dispatcher.
        SdkTestSupport.await {
            val saved = runBlocking(Dispatchers.IO) { manager.core().getSignalObject(CoreSignalTypes.SMARTCOINS) } as CoreSignalResult.Success
            saved.data == listOf(DSSmartCoinResponse(120))
        }
        // The same balance is also read straight from the signal data source's SmartCoinModel.
        assertEquals(120, (runBlocking(Dispatchers.IO) { SignalDataSourceDb(app).readObject(SmartCoinModel::class.java) } as SmartCoinModel).smartCoins)

        // An achievement is read back as an achievement.
        val achievement = JsonParser.parseString("""{"ai":5,"i":"cup.png","de":"First trip","tt":"Welcome","c":{"lk":"app://trips","tx":"See"},"l":"New"}""")
        stub.publish(userId, DSSignalTypes.ACHIEVEMENT.value, JsonObject().apply { addProperty("apkid", 7); add("ac", JsonArray().apply { add(achievement) }) })
        SdkTestSupport.await {
            val saved = runBlocking(Dispatchers.IO) { manager.core().getSignalObject(CoreSignalTypes.ACHIEVEMENT) } as CoreSignalResult.Success
            // The trailing false is not in the published JSON, so the saved response is expected
            // to carry it as a default.
            saved.data == listOf(DSAchievementResponse(5, "cup.png", "First trip", "Welcome", DSCallToActionResponse("app://trips", "See"), "New", false))
        }
    }

    @Test
    fun hubThatKeepsRefusingTheTokenEndsTheSession() {
        val manager = configuredManager()
        runBlocking { manager.core().signUp(DSUserRequest("cy@example.com", "pw-2")) }
        var invalidSession: Errors? = null
        manager.setSignal(object : DSSignalInterface {
            override fun onSignalReceived(signalObject: DSSignalResult) {}
            override fun invalidSession(error: Errors) { invalidSession = error }
            override fun closed() {}
        })
        SdkTestSupport.await { shadowOf(app).peekNextStartedService() != null }

        // Each relogin is answered again with an expired token: after the allowed relogins the session is reported invalid.
        val expired = JsonParser.parseString("""{"H":"HomeHub","M":"receive","A":[{"t":-1,"d":{"c":3}}]}""")
        // The frame is sent five times to the service's static handler; !! fails the test if no
        // handler has been set.
        repeat(5) { DSSignalService.handlerSignalNotification!!.sendMessage(Message().apply { obj = expired }) }
        SdkTestSupport.await { invalidSession != null }
    }

    @Test
    fun levelUpWithoutItsOptionalFieldsIsConverted() {
        // mapInvert turns the response into its model; null optional fields must not make it
        // throw.
        val model = SignalWrapper.levelUp.mapInvert(DSLevelUpResponse(levelId = 2, reward = 50, apkId = 7, nextLevelName = null, levelName = null, rewardNextLevel = null, levelIconPath = null))
        assertEquals(2, model.levelId)
    }
}
