/*
 * Runs a foreground service that uploads locally stored, not-yet-sent events in batches, either
 * over DSSocket or over HTTP depending on isHttpWay. onCreate starts the
 * ForceUploadataRepositoryFactory upload after 500 ms and arms a hard stop after
 * TIME_OUT_CLOSE_FORCE_SERVICE. The batch loop goes checkSendData, then sendData (read, wrap in
 * FrameFromDB, encrypt, send), then the result through resultACK or the HTTP completion into
 * logicSendDataResponse, then back to checkSendData. The loop shares the batch buffers, the
 * isSending guard, the failure counters and the stop flags, and ends when no events are pending or
 * a stop flag is set.
 */
package com.raltabex.services

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log
import com.raltabex.R
import com.raltabex.conexions.DSSocket
import com.raltabex.configuration.SmartPhoneConfiguration
import com.raltabex.enums.DSHandleType
import com.raltabex.enums.DSNotification
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.extensions.isConnected
import com.raltabex.interfaces.DSSocketnterface
import com.raltabex.models.BluetoothDeviceEvent
import com.raltabex.models.FrameFromDB
import com.raltabex.singleton.CryptoManager
import com.raltabex.singleton.services.ForceUploadataRepositoryFactory
import com.raltabex.storage.PrefsManager
import com.raltabex.storage.UsersDBHelper
import com.raltabex.utils.Notifications
import com.raltabex.utils.MAX_FAILED_ATTEMPTS
import com.raltabex.utils.SEND_FORCE_EVENTS
import com.raltabex.utils.SEND_HTTP_EVENTS
import com.raltabex.utils.TIME_OUT_CLOSE_FORCE_SERVICE
import com.raltabex.utils.TIME_OUT_RETRY
import com.raltabex.utils.getDeviceID
import com.raltabex.utils.getMeVersion
import com.raltabex.utils.getSmPhConfigModule
import com.raltabex.utils.sendPayloadToBackend
import com.raltabex.utils.sendTrace
import org.json.JSONException
import java.net.SocketException

class DSForzeSendDataService : Service(), DSSocketnterface {

    private lateinit var dbHelper: UsersDBHelper
    private lateinit var prefs: SharedPreferences
    private val TAG = "TAG.Tracker.DSForzeSendDataService"
    private var appVersion = ""
    private var deviceId = ""
    private var uid = ""
    private lateinit var bluetoothDevice: BluetoothDeviceEvent
    private var configModule: SmartPhoneConfiguration? = null
    /**
     * Row offset passed to changeEventStatus; it starts at 1, can be replaced by the NUMBER_EVENTS
     * extra, and advances by each acknowledged batch size.
     */
    private var positionEventsUpdate = 1
    private var eventsReaded = 0
    /**
     * Set by fatal or repeated errors so checkSendData finishes with a problems notification
     * instead of sending again.
     */
    private var stopService = false
    /**
     * IDs of the batch in flight, kept in the same order as arrayEvents, so that a success can
     * mark exactly those rows.
     */
    private var arrayIDs = ArrayList<String>()
    /**
     * Raised in onDestroy so that a response still arriving afterwards takes the new-trip branch
     * of checkSendData.
     */
    private var needStopService = false
    private var countFailedAttempts = 0
    /**
     * True while one batch awaits its result; sendData checks it so a second batch is never sent
     * over the first.
     */
    private var isSending = false
    private var countFailedErrors = 0
    private val delayedHandler = Handler(Looper.getMainLooper())
    companion object {
        val NUMBER_EVENTS = "NUMBER_EVENTS"
        // Receives DSNotification progress messages when set; every send uses a safe call, so a
        // null handler just drops them.
        var handlerTripNotification: Handler? = null
        var isHttpWay = false
        private var isRunning = false
            private set
        fun isRunning(): Boolean = isRunning

    }

    override fun resultACK(result: Outcome, data: String) {
        logicSendDataResponse(result, data)
    }

    /**
     * Posting to the main looper makes the state changes run on the main thread, whichever thread
     * the socket or HTTP completion calls from. Example: with positionEventsUpdate 1 and 20 events
     * read, success calls changeEventStatus(1, 20, ids) and moves the offset to 21.
     */
    private fun logicSendDataResponse(result: Outcome, data: String) {
        val mainLooper: Looper = applicationContext.mainLooper
        val handler = Handler(mainLooper)
        handler.post {
            Log.i(TAG, "resultACK")
            when (result) {
                is Outcome.Success -> {
                    Log.i(TAG, "logicSendDataResponse Success")
                    countFailedErrors = 0
                    dbHelper.changeEventStatus(positionEventsUpdate, eventsReaded, arrayIDs)
                    Log.i(TAG,"positionEventsUpdate: $positionEventsUpdate eventsReaded $eventsReaded arrayIDs size ${arrayIDs.size}")
                    positionEventsUpdate += eventsReaded
                    Log.i(TAG, "positionEventsUpdate: $positionEventsUpdate")
                    isSending = false
                }
                is Outcome.Error -> {
                    sendErrorTrace(data)
                    // An encryption error stops at once; other errors are counted, and with the
                    // counter starting at 0, the 51st error in a row (counter already at 50) sets
                    // stopService and resets the counter.
                    if (result.error == Errors.DS_ENCRYPTED_ERROR) {
                        Log.i(TAG, "Error DS_ENCRYPTED_ERROR")
                        stopService = true
                    } else {
                        if (countFailedErrors >= 50) {
                            countFailedErrors = 0
                            stopService = true
                        } else {
                            countFailedErrors++
                            Log.i(TAG, "Error")
                        }
                    }
                    isSending = false
                }
            }
            // Buffers are emptied and the loop resumes on both outcomes, so checkSendData decides
            // whether to send the next batch or finish.
            clearCacheData()
            checkSendData()
        }
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        Log.i(TAG, "onCreate")
        super.onCreate()
        // The repository upload starts after 500 ms, and its completion callback releases the
        // shared instance before stopping this service.
        delayedHandler.postDelayed({
            val instance = ForceUploadataRepositoryFactory.getInstance(applicationContext)
            instance.startUploadData(mcallback = {
                ForceUploadataRepositoryFactory.clearInstance()
                stopSelf()
            })
        }, 500)

        // This caps the service at 10 minutes whatever state the upload is in.
        delayedHandler.postDelayed({
            Log.i(TAG, "waiting 10min to stop service")
            forceCloseService()
        }, TIME_OUT_CLOSE_FORCE_SERVICE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        // A null intent keeps the current offset; a missing extra resets it to 1.
        intent?.let {
            val number = it.getIntExtra(NUMBER_EVENTS, 1)
            Log.i(TAG, "positionEventsUpdate--> $number")
            positionEventsUpdate = number
        }
        startForeground()
        // START_STICKY asks the system to recreate the service after it is killed, and then
        // onStartCommand gets a null intent.
        return START_STICKY
    }

    private fun stopService() {
        Log.i(TAG, "stopService super onDestroy")
        super.onDestroy()
        if (ForceUploadataRepositoryFactory.isRunning()) {
            val instance = ForceUploadataRepositoryFactory.getInstance(applicationContext)
            instance.stopUploadData(needStopService)
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // Clearing all pending callbacks keeps the 500 ms start and the 10-minute cap from firing
        // on a destroyed service.
        delayedHandler.removeCallbacksAndMessages(null)
        isRunning = false
        needStopService = true
        if (!isSending) {
            Log.i(TAG, "onDestroy if isSending-->$isSending")
            stopService()
        } else {
            Log.i(TAG, "onDestroy else isSending-->$isSending")
            stopService()

        }
    }

    private fun clearCacheData() {
        arrayIDs.clear()
        arrayEvents.clear()
    }

    /**
     * Both exceptions are only declared here; the caller has to handle them.
     */
    @Throws(SocketException::class, JSONException::class)
    private fun initService() {
        dbHelper = UsersDBHelper(applicationContext)
        prefs = PrefsManager.customPrefs(applicationContext)
        // Builds the version as "<getMeVersion()>_a:<IDVERSION>", with an empty suffix when the
        // preference is missing.
        appVersion = "${getMeVersion()}_a:${prefs.getString("IDVERSION", "") ?: ""}"
        deviceId = getDeviceID(applicationContext)
        bluetoothDevice = BluetoothDeviceEvent("")
        uid = prefs.getString("USERID", "") ?: ""
        configModule = getSmPhConfigModule(
            applicationContext, prefs.getString("SMART_PHONE_CONFIG", "")
        )
        // The socket is set up only when a configuration parses, and this service is registered as
        // its listener so acknowledgements come back through resultACK.
        if (configModule != null) {
            DSSocket.init(configModule!!.dsServiceIP ?: "", configModule!!.dsServicePort)
            DSSocket.socketListener = this
        }
    }

    private var arrayEvents = ArrayList<String>()

    private fun checkSendData() {
        Log.i(TAG, "checkSendData")
        if (needStopService) {
            val msg = createMessage(DSNotification.DS_FINISH_UPLOADING_TRIP_STARTING_NEW_TRIP)
            handlerTripNotification?.sendMessage(msg)
            Log.i(TAG, " force stop send data, starting register service")
            stopService()
        } else {
            val pendingInternalData = dbHelper.getPendingInternalData()
            Log.i(TAG, "Pending Data -->$pendingInternalData")
            // Sends only while rows are pending and no stop was requested. When it finishes, the
            // remaining count picks the notification: problems if rows are left, otherwise a
            // normal finish.
            if (pendingInternalData > 0 && !stopService) {
                sendData()
            } else {
                val msg = if (pendingInternalData > 0) createMessage(DSNotification.DS_FINISH_UPLOADING_TRIP_PROBLEMS) else createMessage(
                    DSNotification.DS_FINISH_UPLOADING_TRIP)
                handlerTripNotification?.sendMessage(msg)
                stopSelf()
            }
        }
    }

    private fun sendData() {
        Log.i(TAG, "sendData")
        // Marks the service as active, which forceCloseService uses to decide whether to call
        // stopSelf.
        isRunning = true
        val eventsReadedData: List<Pair<String, String>> = if (!isHttpWay) dbHelper.readNotSendedEvent(SEND_FORCE_EVENTS) else dbHelper.readNotSendedEvent(SEND_HTTP_EVENTS)
        eventsReaded = eventsReadedData.size
        // Leftovers from an earlier batch are dropped so that IDs and payloads never mix across
        // batches.
        if (arrayEvents.size > 0) clearCacheData()
        if (eventsReadedData.isNotEmpty()) {
            for (i in eventsReadedData.indices) {
                arrayIDs.add(eventsReadedData[i].first)
                arrayEvents.add(eventsReadedData[i].second)
            }

            val preparedUp = FrameFromDB(
                version = "4",
                appVersion = appVersion,
                deviceId = deviceId,
                userId = uid,
                bluetoothDevice = bluetoothDevice,
                events = arrayEvents
            )

            eventsReaded = eventsReadedData.size
            Log.i("data readed", "eventsReaded: $eventsReaded")

            // Sends only when the network is up and no batch is outstanding; the retry counter
            // resets on each real send.
            if (applicationContext.isConnected() && !isSending) {
                countFailedAttempts = 0
                isSending = true
                try {
                    Log.i(TAG, "msg --> ${preparedUp.toJson()}")
                    // The frame is serialised to JSON, encrypted by CryptoManager, and then sent
                    // as one string on the chosen transport.
                    val msgJson = preparedUp.toJson().toString()
                    val dataEncrypted = CryptoManager.encryptString(msgJson)
                    if (isHttpWay) {
                        sendPayloadToBackend(applicationContext, dataEncrypted, prefs,
                            completion = { result -> logicSendDataResponse(result, dataEncrypted) })
                    } else {
                        DSSocket.sendTrace(dataEncrypted)
                    }
                } catch (e: Exception) {
                    Log.i(TAG, "Exception -->${e.localizedMessage}")
                    isSending = false
                    stopService = true
                    clearCacheData()
                    checkSendData()
                }
            } else if (!isSending) {
                Log.i(TAG, "sendData no red countFailedAttempts-->$countFailedAttempts")
                // Retries are scheduled while the counter is at most MAX_FAILED_ATTEMPTS, so
                // starting from 0 there are MAX_FAILED_ATTEMPTS + 1 delayed retries before the
                // service stops.
                if (countFailedAttempts <= MAX_FAILED_ATTEMPTS) {
                    countFailedAttempts += 1
                    val mainLooper: Looper = applicationContext.mainLooper
                    Handler(mainLooper).postDelayed({
                        clearCacheData()
                        checkSendData()
                    }, TIME_OUT_RETRY)
                } else {
                    Log.i(TAG, "sendData stopSelf()")
                    stopSelf()
                }
            }
        } else {
            Log.i(TAG, "sendData read event empty")
            stopSelf()
        }
    }

    /**
     * Used by the timeout cap: it stops the service only after sendData has run, and it stops any
     * running repository upload without asking for a new trip.
     */
    private fun forceCloseService() {
        Log.i(TAG, "forceCloseService now")
        if (isRunning) {
            stopSelf()
        }
        if (ForceUploadataRepositoryFactory.isRunning()) {
            val instance = ForceUploadataRepositoryFactory.getInstance(applicationContext)
            instance.stopUploadData(forceNewTrip = false)
        }
    }

    private fun sendErrorTrace(data: String) {
        sendTrace(data, prefs.getString("USERID", "") ?: "")
    }

    //foreground service config notification
    private fun startForeground() {
        // Notification channels exist only from API 26, so older versions pass an empty channel
        // ID.
        val chanelID = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notifications.createNotificationChannel(this, "force data service")
        } else {
            ""
        }
        val guideTravelRegisteredServiceNotification = Notifications.createNotification(
            this,
            getString(R.string.TRACKER_UPLOADING_NOTIFICATION_SUBTITLE),
            getString(R.string.TRACKER_UPLOADING_NOTIFICATION_TITLE),
            chanelID,
            R.drawable.ic_tracker_upload,
        )

        // 101 is the notification ID under which the service runs in the foreground.
        startForeground(101, guideTravelRegisteredServiceNotification)
    }

    private fun createMessage(state: DSNotification): Message {
        // With no handler set, a blank Message is returned unchanged; otherwise `what` is the
        // state's ordinal and arg1 marks this service type.
        val msg = handlerTripNotification?.obtainMessage(state.ordinal) ?: return Message()
        msg.arg1 = DSHandleType.TelraVioService.ordinal
        return msg
    }

}
