/*
 * Runs an Android foreground service that records a trip. GPS fixes, timeouts, speed-band
 * crossings and sensor peaks become typed EventBean frames, which are stored as JSON rows in
 * UsersDBHelper. A repeating report tick reads unsent rows, wraps them in a FrameFromDB, encrypts
 * the result with CryptoManager and sends it through DSSocket. Rows are marked as sent only when
 * the socket acknowledgement arrives in resultACK. Trip counters, positions and timings live in
 * the companion object and in SharedPreferences, so a paused or abruptly ended trip can be
 * continued or closed by the next instance. The report and timeout loops reschedule themselves
 * only while isRunning is true, and stopService ends them by clearing it.
 */
package com.raltabex.services

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log

import com.raltabex.R
import com.raltabex.conexions.DSSocket
import com.raltabex.configuration.BatteryConfig
import com.raltabex.configuration.BatteryConfigType
import com.raltabex.configuration.SensorConfig
import com.raltabex.configuration.SmartPhoneConfiguration
import com.raltabex.enums.DSEvents
import com.raltabex.enums.DSHandleType
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSValidateApkEnterprise
import com.raltabex.enums.Outcome
import com.raltabex.extensions.isConnected
import com.raltabex.interfaces.DSSocketnterface
import com.raltabex.models.AcelerationEventBean
import com.raltabex.models.BluetoothDeviceEvent
import com.raltabex.models.DSLocation
import com.raltabex.models.EventBean
import com.raltabex.models.FrameFromDB
import com.raltabex.reminder.model.Reminder
import com.raltabex.reminder.repository.ReminderFactory
import com.raltabex.singleton.CryptoManager
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.EncryptedManager
import com.raltabex.singleton.location.LocationFactory
import com.raltabex.singleton.services.RecordingRepositoryFactory
import com.raltabex.storage.PrefsManager
import com.raltabex.storage.PrefsManager.set
import com.raltabex.storage.UsersDBHelper
import com.raltabex.utils.LOCATION_SIMULATES
import com.raltabex.utils.getBatteryStatus
import com.raltabex.utils.getDeviceID
import com.raltabex.utils.getMeVersion
import com.raltabex.utils.getTypeTripLogic
import com.raltabex.utils.getVelocity
import com.raltabex.utils.checkVelocity
import com.raltabex.utils.InfoBattery
import com.raltabex.utils.Notifications
import com.raltabex.utils.Run
import com.raltabex.utils.SEND_RECORDING_EVENTS
import com.raltabex.utils.getSmPhConfigModule
import com.raltabex.utils.validateApkEnterprise

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Vector
import java.util.concurrent.ThreadLocalRandom

import org.json.JSONException
import java.net.SocketException

/**
 * It receives its own sensor callbacks and the socket's acknowledgements through resultACK.
 * Binding is not supported, so callers control it with start intents and read its state from the
 * companion fields.
 */
class DSRecordingTripService : Service(), SensorEventListener, DSSocketnterface {

    private val TAG = "TAG.tracker.LocationTrackingService"
    private var prefs: SharedPreferences? = null
    private var lastLocation: Location? = null
    private var configModule: SmartPhoneConfiguration? = null
    //DB ADQUIREI LOCATION
    private var lastFrameAdquired: Long = System.currentTimeMillis()
    /**
     * Report interval in milliseconds. While it is 0, checkReports schedules nothing, so no
     * batches are sent.
     */
    private var DELAY_CHECK_REPORT = 0
    private val TIME_OUT_DALAY: Long = 5000
    private var totalEvents = 0
    private var tripId = 0
    private lateinit var dbHelper: UsersDBHelper
    private var eventsAdquired: Vector<EventBean> = Vector()
    private val eventsSafe: Vector<Long> = Vector()
    //CHANGE MODULE
    private var batteryConfig: BatteryConfig? = null
    /**
     * The newest frame written by addFrame. createEventPositionOrDetection reads its type so that
     * two detention frames are never written back to back.
     */
    private var lastEventAdquired: EventBean? = null
    private var resultReceiver: ResultReceiver? = null
    /**
     * Set when a Bluetooth start arrives while no handlerTripNotification is registered.
     * initService then configures DSManager, and stopService clears the flag.
     */
    private var startByBtClose = false
    private lateinit var handler: Handler
    /**
     * True when the Bluetooth intent carried EXTRA_STOP, which schedules stopSelf after
     * DELAY_TO_STOP_BY_BT.
     */
    private var stopByBt = false
    //ORIENTATION
    private var lastOrentationEvent: SensorEvent? = null
    private var isPause = false
    private val DELAY_TO_STOP_BY_BT: Long = 10000
    /**
     * Set by onDestroy. If a batch is still in flight, resultACK sees this flag and finishes the
     * teardown after handling the reply.
     */
    private var needStopService = false
    // SENSORS
    private var mSensorManager: SensorManager? = null
    private var accelerometerEventList: Vector<FloatArray?> = Vector()
    private var lastAccelerometerEvent: SensorEvent? = null
    private val securityManager: EncryptedManager = EncryptedManager
    //list waiting from response
    private var arrayIDs = ArrayList<String>()
    private var arrayEvents = ArrayList<String>()
    /**
     * Number of rows in the current batch. On success, resultACK passes it to changeEventStatus
     * and adds it to POSITION_UPDATE.
     */
    private var eventsReaded = 0
    /**
     * True from DSSocket.sendTrace until resultACK runs. While it is set, sendReports skips ticks
     * and onDestroy postpones stopService.
     */
    private var isSending: Boolean = false


    /**
     * Binding always throws, so the service is driven only through startService or
     * startForegroundService intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Creation promotes the service to the foreground first, then opens the database, sets the
     * shared infoBattery that addFrame depends on, and raises isRunning so the timed loops may
     * run.
     */
    override fun onCreate() {
        super.onCreate()
        startForeground()
        Log.i(TAG, "Oncreate")
        dbHelper = UsersDBHelper(this.applicationContext)
        // This runs on each creation, before any frame of this instance is stored.
        dbHelper.deleteEvents()
        Handler()
        infoBattery = InfoBattery(this.applicationContext)
        isRunning = true
        prefs = PrefsManager.customPrefs(this.applicationContext)
        val token = prefs!!.getString("PMD", "")

        // The stored PMD token, or "" when missing, is handed to the recording repository together
        // with the current FORZE_START flag.
        RecordingRepositoryFactory.getInstance(applicationContext).startRecording(FORZE_START, token)
    }

    override fun onLowMemory() {
        Log.i(TAG, "onLowMemory")
        super.onLowMemory()
    }

    /**
     * Intents are handled by source. A Bluetooth device extra means an automatic start or stop. No
     * device means a manual start or a pause. A null intent means the system restarted the sticky
     * service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        if (intent != null) {
            if (intent.hasExtra("RESULT_RECEIVER")) {
                // The caller is answered at once with result code 0 and an empty bundle.
                // stopService later sends the same reply again.
                resultReceiver = intent.getParcelableExtra<Parcelable>("RESULT_RECEIVER")!! as ResultReceiver
                if (resultReceiver != null) {
                    val bundle = Bundle()
                    resultReceiver?.send(0, bundle)
                }
            }
            Log.i(TAG, "intent != null")

            val mBluetoothDevice: BluetoothDevice? = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

            // The device, or null, is passed on before anything else, so the repository always
            // sees the device of the latest start intent.
            RecordingRepositoryFactory.getInstance(applicationContext).addBtDevice(mBluetoothDevice)

            btDevice = mBluetoothDevice
            if (mBluetoothDevice != null) {
                Log.i(TAG, "call me bt reciver")
                stopByBt = intent.getBooleanExtra(EXTRA_STOP, false)
                if (stopByBt) {
                    Log.i(TAG, "automatic stop")
                    // handler is only assigned in initService. Before that, the stop happens
                    // immediately rather than 10 s later.
                    if (::handler.isInitialized) {
                        handler.postDelayed({ stopSelf() }, DELAY_TO_STOP_BY_BT)
                    } else {
                        stopSelf()
                    }
                } else {
                    Log.i(TAG, "Service started Automatic.")
                    // A Bluetooth start with no notification handler registered is flagged, so
                    // that initService configures DSManager from the stored APK_ENTERPRISE_FAT
                    // value.
                    if (handlerTripNotification == null) {
                        Log.i(TAG, "Service started Automatic CLOSED.")
                        startByBtClose = true
                    }
                }
            } else {
                //cuando no es desde BT sino manualmente...
                isPause = intent.getBooleanExtra(EXTRA_PAUSE, false)
                // Besides triggering the pause here, isPause makes stopService persist the trip
                // time and stop position and send DS_PAUSE_TRIP.
                if (isPause) {
                    RecordingRepositoryFactory.getInstance(applicationContext).generatePauseEvent()

                    stopSelf()
                } else {
                    Log.i(TAG, "Service create manually")
                }
            }
        } else {
            Log.i(TAG, "intent == null")
            // On a sticky restart there are no extras to read, so the only step is to show the
            // foreground notification again.
            startForeground()
        }// Signals a system that it should recreate the service
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then receives a null intent.
        return Service.START_STICKY
    }

    /**
     * The device is cleared both in the companion and in the repository, so later code does not
     * see a stale Bluetooth device.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        btDevice = null
        RecordingRepositoryFactory.getInstance(applicationContext).addBtDevice(null)

        needStopService = true
        // When a batch is in flight, teardown waits for resultACK, so that the sent rows are still
        // marked and the socket reply finds live state.
        if (!isSending) {
            stopService()
        }
    }

    /**
     * Decides how the new instance continues. After a pause or an unexpected end, it resumes the
     * old trip unless a start is forced. Otherwise it closes the old trip with END or FAILURE as
     * needed and opens a new one with a START frame.
     */
    private fun lastTripFinishedOK() {
        Log.i(TAG, "lastTripFinishedOK")
        val wasUnexpectedlyFinished = isUnexpectedLastTrip()
        var wasPause = prefs?.getBoolean("GENERATE_PAUSE", false) ?: false


        val forzeStart = FORZE_START

        // Example: GENERATE_PAUSE is true and FORZE_START is false, so the trip resumes. With
        // FORZE_START true, the same state instead writes an END frame and starts a new trip.
        if ((wasPause || wasUnexpectedlyFinished) && !forzeStart) {

            //params for update
            TIME_PAUSE_SERVICE = Date().time
            // The counters saved by saveDataTrip and stopService are restored, so sequence
            // numbers, distance and timeouts continue from where the previous instance left them.
            // TIME_PAUSE_SERVICE is set to the resume time, which timeService uses.
            TIME_TRIP = prefs?.getLong("TIME_TRIP_SERVICE", 0) ?: 0
            NUM_SEQUENCES = prefs?.getInt("SEQUENCE_ID", 0) ?: 0
            DISTANCE = prefs?.getInt("DISTANCE", 0) ?: 0
            TIME_SERVICE = prefs?.getLong("TIME_SERVICE", 0) ?: 0
            NUM_TIME_OUTS = prefs?.getInt("NUM_TIME_OUTS", 0) ?: 0
            // Missing coordinates become "", but the DSLocation is still non-null, so
            // wrapperLocation will not replace the start position on this resumed trip.
            startPosition = DSLocation(prefs?.getString("START_LOCATION_LAT_POSITION", "") ?: "", prefs?.getString("START_LOCATION_LON_POSITION", "") ?: "")
            stopPosition = DSLocation(prefs?.getString("STOP_LOCATION_LAT_POSITION", "") ?: "", prefs?.getString("STOP_LOCATION_LON_POSITION", "") ?: "")
            //finish reading data
            prefs?.apply {
                this["GENERATE_PAUSE"] = false
            }
            // The resume frame carries the restored sequence number and the old tripId, because
            // tripId is not incremented on this path.
            addFrame(LocationFactory.getFirstLocation(applicationContext), 0.0, DSEvents.EVENT_RE_START.value)
        } else {
            // The END frame is written before NUM_SEQUENCES is reset and before tripId is
            // incremented, so it keeps the previous trip's id and sequence.
            if (wasPause && forzeStart)
                addFrame(null, 0.0, DSEvents.EVENT_TYPE_END.value)

            // Example: after an unexpected end, FAILURE takes sequence 1 and START takes 2.
            // Without a failure, START takes 1.
            NUM_SEQUENCES = 1
            if (wasUnexpectedlyFinished) {
                addFrame(LocationFactory.getFirstLocation(applicationContext), 0.0, DSEvents.EVENT_TYPE_FAILURE.value)
            }
            //Ir sumando un id para cada viaje
            prefs?.apply {
                // The pre-increment stores the new id. Example: TRIP_ID 7 becomes 8, and every
                // later frame carries 8.
                this["TRIP_ID"] = ++tripId
                handlerTripNotification?.sendMessage(createMessage(DSNotification.DS_RECORDING_TRIP))
            }
            addFrame(null, 0.0, DSEvents.EVENT_TYPE_START.value)
        }
        // The force flag applies to one start only.
        FORZE_START = false
    }

    /**
     * Compares the stored TRIP_ID with LAST_TRIP_ID, which only stopService writes. A matching
     * pair means the previous instance reached stopService. As a side effect, tripId is loaded
     * here, and lastTripFinishedOK relies on that.
     */
    private fun isUnexpectedLastTrip(): Boolean {
        prefs?.let { p ->
            tripId = p.getInt("TRIP_ID", 0)
        }

        // Example: TRIP_ID 7 with LAST_TRIP_ID 6 returns true. With prefs null, the let is skipped
        // and the result is also true.
        val lastTripId: Int? = prefs?.getInt("LAST_TRIP_ID", 0)

        //logic for check if trip error is from unexpected shutdown of the service
        lastTripId?.let {
            if (it == tripId) {
                return false
            } else {
                return true
            }
        }
        return true
    }

    /**
     * Marks the pause in preferences before writing the PAUSE frame and saving the counters, so
     * that the next instance's lastTripFinishedOK takes the resume path.
     */
    private fun generatePauseEvent(pause: Boolean = true) {
        prefs?.apply {
            this["GENERATE_PAUSE"] = true
        }
        //send frame pause event
        addFrame(lastLocation, 0.0, DSEvents.EVENT_PAUSE.value)
        saveDataTrip()
        stopSelf()
    }

    /**
     * Runs after every accepted fix, so the values restored on resume are at most one fix old.
     */
    private fun saveDataTrip() {
        //save all data trips on preferences
        prefs?.apply {
            this["SEQUENCE_ID"] = NUM_SEQUENCES
            this["DISTANCE"] = DISTANCE
            this["TIME_SERVICE"] = TIME_SERVICE
            this["NUM_TIME_OUTS"] = NUM_TIME_OUTS
        }
    }

    /**
     * Sets up a trip in a fixed order. Counters are reset before lastTripFinishedOK, which may
     * restore them. The configuration must be loaded before the battery profile, the socket and
     * the sensors that read it. Then location updates start, followed by the timeout loop and,
     * when transmit_Rate is positive, the report loop.
     */
    @Throws(SocketException::class, JSONException::class)
    private fun initService() {

        Log.i(TAG, "initService")
        // Assigning handler here lets a later Bluetooth stop use the delayed stopSelf, and lets
        // stopService clear that delayed stop.
        handler = Handler()
        startPosition = null
        stopPosition = null
        prefs = PrefsManager.customPrefs(this.applicationContext)
        // The service start time is set before lastTripFinishedOK. On resume, timeService uses
        // TIME_PAUSE_SERVICE and TIME_TRIP instead.
        TIME_SERVICE = Date().time
        DISTANCE = 0
        NUM_TIME_OUTS = 0
        TIME_PAUSE_SERVICE = 0

        lastTripFinishedOK()
        // configuration by default
        prefs?.let { p ->
            val config = p.getString("SMART_PHONE_CONFIG", "")
            // The stored SMART_PHONE_CONFIG string, or "" when missing, is parsed. When
            // configModule stays null, the battery profile, socket, sensor thresholds and GPS
            // checks are all skipped.
            configModule = getSmPhConfigModule(applicationContext, config)
        }

        configModule?.let { config ->
            batteryConfig = config.battery?.standard
            infoBattery.type = BatteryConfigType.NORMAL
            //SOCKET CONECT
            DSSocket.init(config.dsServiceIP ?: "", config.dsServicePort)
            // Acknowledgements for sendTrace calls are delivered to resultACK on this service.
            DSSocket.socketListener = this

        }
        //CONFIG SENSORS
        configureSensonrs()
        if (LOCATION_SIMULATES) {
            randomLocation(15)
        } else {
            startingLocation()

        }

        //CHECK TIMEOUTS
        checkTimeOuts(TIME_OUT_DALAY)

        //CHECK REPORT

        if (batteryConfig != null && batteryConfig!!.transmit_Rate > 0) {
            // Example: a transmit_Rate of 15 gives a report tick every 15000 ms.
            DELAY_CHECK_REPORT = batteryConfig!!.transmit_Rate * 1000
            //CHECK REPORT
            checkReports()
        }
        if (startByBtClose) {

            val apkEnterprise = prefs?.getString("APK_ENTERPRISE_FAT", "") ?: ""
            Log.i(TAG, "initService --->APK_ENTERPRISE_FAT: " + apkEnterprise)
            DSManager.getInstance(applicationContext).configure(apkEnterprise) { }

        }
    }

    //region GPS
    private fun startingLocation() {
        // Each call passes the current profile's gPSPPS_Rate to LocationFactory.
        // changeConfiguration calls it again, so location updates follow the battery profile. Only
        // Location responses are handled.
        LocationFactory.setInstance(applicationContext, batteryConfig?.gPSPPS_Rate, { response ->
            if (response is Location) {
                GPS_ACCURY = response.accuracy
                // One accelerometer reading, possibly null, is buffered per GPS fix. The buffer
                // size therefore equals the number of fixes since the last report tick. The values
                // are copied, as the framework reuses the event object for later readings.
                accelerometerEventList.add(lastAccelerometerEvent?.values?.clone())
                // SET LOGIC SEND LOCATION
                logicLocation(response)
            }
        })
    }

    private fun configureSensonrs() {
        Log.i(TAG, "configureSensonrs")
        //CONFIG Start SENSORS
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accConfig = configModule?.sensors?.accelerationVelocity
        decelConfig = configModule?.sensors?.decelerationVelocity
        latAccConfig = configModule?.sensors?.lateralAcceleration
        speedBumpsConfig = configModule?.sensors?.speedBumps
        // Linear acceleration and the magnetic field are registered only when lateral or bump
        // logging is on. Without them, the world-frame block in onSensorChanged never runs.
        if (latAccConfig?.log == true || speedBumpsConfig?.log == true) {
            mSensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)?.also { linearAcceperomet ->
                mSensorManager?.registerListener(this, linearAcceperomet, SensorManager.SENSOR_DELAY_NORMAL)
            }
            mSensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.also { magneticField ->
                mSensorManager?.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
        mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also { accelerator ->
            mSensorManager?.registerListener(this, accelerator, SensorManager.SENSOR_DELAY_NORMAL)
        }
        val orientation = mSensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (orientation != null) {
            mSensorManager?.registerListener(this, orientation, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * The notification channel is created only on API 26 and later, because channels do not exist
     * on older versions. Elsewhere the channel id stays "".
     */
    private fun startForeground() {
        //set notification and createChanner for API 26 android +
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notifications.createNotificationChannel(this, "Recording Trip") else ""
        startForeground(101,
                Notifications.createNotification(this,
                        getString(R.string.TRACKER_RECORDING_NOTIFICATION_SUBTITLE),
                        getString(R.string.TRACKER_RECORDING_NOTIFICATION_TITLE),
                        channelId,
                        R.drawable.ic_tracker_route))
    }

    /**
     * Without a registered handler, this returns a blank Message, but the callers use
     * handlerTripNotification?.sendMessage, so nothing is sent. Otherwise, what is the
     * notification's ordinal and arg1 carries the DSHandleType ordinal.
     */
    private fun createMessage(notification: DSNotification): Message {
        if (handlerTripNotification == null) {
            return Message()
        }
        val message = handlerTripNotification?.obtainMessage(notification.ordinal)
        message?.arg1 = DSHandleType.TelraVioService.ordinal
        return message!!
    }
    //endregion

    //EXCUTE EVENTS BY LOCATION
    private fun addFrame(location: Location?, velocity: Double, type: String) {
        // Builds one EventBean and stores its JSON in the database. Nothing is sent here, because
        // sendReports picks up the row later. Each call also re-evaluates the battery profile, so
        // writing a frame can change the GPS rate and the report interval.
        Log.i(TAG, "addFrame")
        val isConnected = applicationContext.isConnected()
        val lcl = location?.extras
        val batteryValue = getBatteryStatus(infoBattery, isConnected)
        val mTypeTrip = getTypeTripLogic(batteryValue, DSManager.TYPE_TRIP)
        // This runs before the frame is built, so a profile switch takes effect from this frame
        // on.
        logicChangeBattery()

        var acelerationEventBean: AcelerationEventBean? = null
        // With an empty buffer the bean stays null. The buffer is emptied on every report tick.
        if (accelerometerEventList.size > 0) {
            acelerationEventBean = logicAcelerationEvents(accelerometerEventList, lastAccelerometerEvent)

        }
        // when I call when Time go background, I need add extra type in the json

        var instanceType = if (handlerTripNotification == null) 2 else 0

        // send only when are start trip event
        var deviceID: String? = null
        // The device ID and type are attached only to START frames. Every other frame carries
        // nulls.
        var typeDevice: Int? = null

        if (type == DSEvents.EVENT_TYPE_START.value) {
            deviceID = prefs!!.getString("PMD", "") ?: ""
            typeDevice = prefs!!.getInt("TLM", 1)
        }

        // NUM_SEQUENCES++ gives this frame the current value and then advances the counter, so
        // sequences are consecutive across all frame types.
        val event = EventBean(type, tripId, NUM_SEQUENCES++, location, velocity, lcl, mTypeTrip, acelerationEventBean, lastOrentationEvent, instanceType, deviceID, typeDevice)
        val eventJsonString = event.toJson().toString()
        dbHelper.insertEvent(eventJsonString)
        Log.i(TAG, "addFrame, size-->${eventsAdquired.size}")
        lastEventAdquired = event
    }

    /**
     * The battery is treated as connected only when the AC or USB flag is set. Critical is checked
     * before low, and any other state returns the profile to NORMAL. changeConfiguration is called
     * only when the target differs from the current type.
     */
    private fun logicChangeBattery() {
        Log.i(TAG, "logicChangeBattery")
        var isConnected = false
        if (infoBattery.isPlugAcc || infoBattery.isPlugUSB) {
            isConnected = true
        }

        if (infoBattery.isCritical() && isConnected == false && infoBattery.type !== BatteryConfigType.CRITICAL) {
            changeConfiguration(BatteryConfigType.CRITICAL)

        } else if (infoBattery.isLow() && isConnected == false && infoBattery.type !== BatteryConfigType.LOW) {
            changeConfiguration(BatteryConfigType.LOW)
        } else {
            //return to normal task
            if (infoBattery.type != BatteryConfigType.NORMAL)
                changeConfiguration(BatteryConfigType.NORMAL)
        }
    }

    /**
     * Nothing changes until LocationFactory has an instance. After that, the chosen profile
     * replaces batteryConfig, location updates restart at its rate, and the report delay is
     * recomputed.
     */
    private fun changeConfiguration(batteryType: BatteryConfigType) {
        Log.i(TAG, "changeConfiguration")
        if (LocationFactory.getInstance() != null) {
            when (batteryType) {
                BatteryConfigType.CRITICAL -> {
                    Log.i(TAG, "CRITICAL")
                    configModule?.let { batteryConfig = it.battery?.critical }
                }
                BatteryConfigType.LOW -> {
                    Log.i(TAG, "LOW")
                    configModule?.let { batteryConfig = it.battery?.low }
                }
                else -> {
                    Log.i(TAG, "STANDARD")
                    configModule?.let { batteryConfig = it.battery?.standard }
                }
            }
            infoBattery.type = batteryType

            startingLocation()

            // Example: a transmit_Rate of 30 gives 30000 ms, and a missing profile gives 15000 ms.
            // checkReports reads the value each time it schedules, but it only picks up the change
            // if its loop is already running.
            DELAY_CHECK_REPORT = (batteryConfig?.transmit_Rate ?: 15) * 1000

        }
    }

    /**
     * Aggregates the last accelerometer reading and the sums of the buffered accelerometer events
     */
    private fun logicAcelerationEvents(vectorAcelerationEvents: Vector<FloatArray?>, lastAccelerometerEvent: SensorEvent?): AcelerationEventBean {
        // When lastAccelerometerEvent is null, everything stays 0, including num, even if the
        // buffer is not empty. Example: with buffered values [1,2,3], null and [NaN,1,1], the sums
        // are x=1, y=3, z=4 and num is 3. The null entry and the NaN count as 0 but are still
        // counted in num.
        val events = vectorAcelerationEvents.toTypedArray()
        var x_Axis = 0f
        var y_Axis = 0f
        var z_Axis = 0f
        var x_Sum = 0f
        var y_Sum = 0f
        var z_Sum = 0f
        var num = 0
        // only when there is a last accelerometer event
        if (lastAccelerometerEvent != null) {
            val values = lastAccelerometerEvent.values

            if (values != null && values.size >= 3) {
                x_Axis = if (java.lang.Float.isNaN(values[0])) 0f else values[0]
                y_Axis = if (java.lang.Float.isNaN(values[1])) 0f else values[1]
                z_Axis = if (java.lang.Float.isNaN(values[2])) 0f else values[2]
            }
            if (events.isNotEmpty()) {
                for (eventAcelerometer in events) {
                    val eventValues = eventAcelerometer
                    // Each buffered array is read at indexes 0 to 2, so every entry must hold at
                    // least three values.
                    val x_eventAxis = if ((eventValues == null) || java.lang.Float.isNaN(eventValues[0])) 0f else eventValues[0]
                    x_Sum += x_eventAxis
                    val y_eventAxis = if ((eventValues == null) || java.lang.Float.isNaN(eventValues[1])) 0f else eventValues[1]
                    y_Sum += y_eventAxis
                    val z_eventAxis = if ((eventValues == null) || java.lang.Float.isNaN(eventValues[2])) 0f else eventValues[2]
                    z_Sum += z_eventAxis
                }
                num = events.size
            }
        }
        val acelerationEventBean = AcelerationEventBean(x_Axis, y_Axis, z_Axis, x_Sum, y_Sum, z_Sum, num, azimuth, pitch, roll)
        return acelerationEventBean
    }

    /**
     * Runs on each report tick. While a batch is unanswered, it skips up to five ticks and then
     * sends anyway. Example: with sendingCycles 0 to 4 it increments and returns; at 5 it resets
     * to 0 and falls through.
     */
    private fun sendReports() {
        Log.i(TAG, "sendReports, size-->${eventsAdquired.size}")
        accelerometerEventList = Vector()
        //EVENTOs SEND SOCKET

        if (isSending) {
            if (sendingCycles > 4) {
                sendingCycles = 0
            } else {
                sendingCycles++
                return
            }
        }
        sendingCycles = 0
        // An empty string means no unsent rows, so nothing is encrypted or sent.
        val frameToSend = prepareFrame()
        if (frameToSend.isNotBlank()) {
            val dataSocket = encrypDataToSocket(frameToSend)
            sendDataSocket(dataSocket)

        }

    }

    /**
     * Counts report ticks skipped while isSending is true. It is reset whenever a send is
     * attempted.
     */
    private var sendingCycles = 0

    /**
     * Reads unsent rows with the SEND_RECORDING_EVENTS argument and copies their IDs and JSON into
     * the batch arrays. It returns the frame's JSON, or "" when no rows come back.
     */
    private fun prepareFrame(): String {
        Log.i(TAG, "prepareFrame")
        val eventsFromDB = dbHelper.readNotSendedEvent(SEND_RECORDING_EVENTS)
        if (eventsFromDB.size > 0) {
            //to rec proccess online
            eventsReaded = eventsFromDB.size
            // totalEvents counts every row read, whether or not the send later succeeds.
            totalEvents += eventsReaded //NUMBER EVENTS SENDED
            //clean Array
            if (arrayEvents.size > 0) cleaDataArrays()
            // proccess all data to send
            for (eventFromDB in eventsFromDB) {
                // Each pair holds the row ID first and the stored JSON second. Both stay in the
                // arrays until resultACK.
                arrayIDs.add(eventFromDB.first)
                arrayEvents.add(eventFromDB.second)
            }
            // The MAC is "" when no Bluetooth device started the service.
            val mac = btDevice?.address ?: ""
            val idVersion = prefs?.getString("IDVERSION", "")
            val drsVer = getMeVersion() + "_a:" + idVersion
            val deviceID = getDeviceID(applicationContext)
            val userId = prefs?.getString("USERID", "") ?: ""
            Log.i(TAG, "uid -->" + userId)

            val frame = FrameFromDB(
                    "4",
                    drsVer,
                    deviceID,
                    userId,
                    BluetoothDeviceEvent(mac),
                    arrayEvents)
            Log.i(TAG, "msg --> ${frame.toJson()}")
            return frame.toJson().toString()
        }
        return ""
    }

    private fun encrypDataToSocket(data: String): String {
        return CryptoManager.encryptString(data)
    }

    /**
     * A frame is sent only when the enterprise APK state is VALIDATE and the device is connected.
     * On any other path the batch is dropped from memory, and its rows stay unsent in the
     * database, so a later tick reads them again.
     */
    private fun sendDataSocket(data: String) {
        Log.i(TAG, "sendDataSocket")
        val typeOnline = prefs?.getBoolean("MODE_ONLINE", true) ?: true
        if (DSManager.VALID_APK_ENTERPRISE == DSValidateApkEnterprise.VALIDATE) {
            if (applicationContext.isConnected()) {
                // isSending stays true until resultACK clears it.
                isSending = true
                DSSocket.sendTrace(data)

                return
            }
        }
        Log.i(TAG, "NotsendDataSocket")
        Log.i(TAG, "VALID_APK_ENTERPRISE -->${DSManager.VALID_APK_ENTERPRISE}")
        Log.i(TAG, "typeOnline -->${typeOnline}")
        Log.i(TAG, "applicationContext.isConnected()-->${applicationContext.isConnected()}")
        cleaDataArrays()

        // With no validation result yet and a connection available, validation is started, so a
        // later tick may be allowed to send.
        if (DSManager.VALID_APK_ENTERPRISE == DSValidateApkEnterprise.NONE) {
            if (applicationContext.isConnected()) {
                validateApkEnterprise(applicationContext, prefs) { }
            }
        }
    }


    //CHECK REPORTS
    fun checkReports() {

        // The delay is read again on every scheduling, so profile changes alter the interval. The
        // loop ends at the first tick after isRunning becomes false.
        if (DELAY_CHECK_REPORT > 0 && isRunning) {
            Run.after(DELAY_CHECK_REPORT.toLong(), {

                if (isRunning) {
                    sendReports()
                    //call recursivity
                    checkReports()
                }
            })
        }
    }

    //TIMEOUT TASK
    private fun checkTimeOuts(delay: Long) {
        // Every 5000 ms, checks how long ago the last position or detention frame was written.
        // After a timeout, it writes a TIMEOUT frame and checks again after gpsTimeout. Example:
        // with gpsTimeout 20 and a gap of 25 s, a timeout is written, and if no fix arrives,
        // another follows 20 s later.
        if (isRunning) {
            Run.after(delay, {
                if (isRunning) {
                    val current = System.currentTimeMillis()

                    val differenceInMils = current - lastFrameAdquired

                    // When configModule is null, nothing is rescheduled, so the timeout loop
                    // stops.
                    configModule?.let {
                        val gpsTimeoutMillis = (it.gpsTimeout * 1000).toLong()
                        if (differenceInMils > gpsTimeoutMillis) {
                            NUM_TIME_OUTS += 1
                            addFrame(lastLocation, 0.0, DSEvents.EVENT_TYPE_TIMEOUT.value)
                            checkTimeOuts(gpsTimeoutMillis)//recursivity
                        } else {
                            checkTimeOuts(TIME_OUT_DALAY)//recursivity
                        }
                    }
                }
            })
        }
    }


    /**
     * Speeds below 1 m/s give a detention frame, unless the newest frame is already a detention
     * frame. Any frame in between, such as a timeout, allows a new one. lastFrameAdquired advances
     * even when the detention frame is suppressed.
     */
    private fun createEventPositionOrDetection(location: Location, velocity: Double, currentTime: Long) {
        if (location.speed < 1) {
            if (lastEventAdquired != null) {
                if (DSEvents.EVENT_TYPE_DETENTION.value != lastEventAdquired!!.type) {
                    addFrame(location, velocity, DSEvents.EVENT_TYPE_DETENTION.value)
                }
            } else {
                addFrame(location, velocity, DSEvents.EVENT_TYPE_DETENTION.value)
            }
        } else {
            addFrame(location, velocity, DSEvents.EVENT_TYPE_POSITION.value)
        }
        // add frame
        lastFrameAdquired = currentTime
    }

    //LOCATION LOGIC
    private fun logicLocation(location: Location) {
        // Fixes with accuracy at or above maxGpsError are dropped entirely, without updating
        // lastLocation, the distance or the saved data. An accepted fix may produce special
        // frames, then either a position or detention frame or a speed-band frame, and then
        // updates the distance, the positions and the preferences.
        val currentTime = System.currentTimeMillis()
        //check if location weil arrived.
        configModule?.let { config ->
            if (location.accuracy < config.maxGpsError) {
                // The velocity is derived from the previous accepted fix. lastLocation is updated
                // only at the end, so every check in this method compares against the previous
                // fix.
                val velocity = getVelocity(lastLocation, location)
                // method to check the speed
                if (checkVelocity(
                                velocity,
                                location.speed.toInt(),
                                config.sensors?.accelerationVelocity,
                                config.sensors?.decelerationVelocity
                        )
                ) {
                    // When checkVelocity flags the change, the previous fix is recorded with
                    // ESPECIAL_LASTLOCATION before the current one, so both ends of the change are
                    // stored.
                    lastLocation?.let {
                        addFrame(it, velocity.toDouble(), DSEvents.EVENT_TYPE_ESPECIAL_LASTLOCATION.value)
                    }
                    addFrame(location, velocity.toDouble(), DSEvents.EVENT_TYPE_ESPECIAL.value)
                }

                Calendar.getInstance().get(Calendar.SECOND)
                val date = Date(location.time)
                // The pattern yields the seconds field of the fix's own timestamp, from 0 to 59.
                val format = SimpleDateFormat("ss")

                // second of the location timestamp
                val locationSecond = format.format(date).toInt()

                //REGISTER UPDATE
                if (batteryConfig?.gPSPPS_Rate == 1) {
                    // At one fix per second, frames align to the clock. Example: with a frame_Rate
                    // of 5, fixes at seconds 0, 5, 10 and so on give position or detention frames,
                    // and the others only check the speed bands.
                    if (locationSecond % batteryConfig!!.frame_Rate == 0) {
                        createEventPositionOrDetection(location, velocity.toDouble(), currentTime)
                    } else {
                        createEventsVelocity(location, velocity.toDouble())
                    }
                } else {
                    // At other GPS rates, frames are spaced by elapsed time. Example: with a
                    // frame_Rate of 10, a fix more than 10000 ms after lastFrameAdquired writes a
                    // frame. With no profile, only the speed bands are checked.
                    if (batteryConfig != null && currentTime - lastFrameAdquired > batteryConfig!!.frame_Rate * 1000) {
                        createEventPositionOrDetection(location, velocity.toDouble(), currentTime)
                    } else {
                        createEventsVelocity(location, velocity.toDouble())
                    }
                }
                //calculate distance
                if (lastLocation != null && location.speed != 0f) {
                    // Stationary fixes, where the speed is exactly 0, add no distance.
                    val result = FloatArray(1)
                    Location.distanceBetween(lastLocation!!.latitude,
                            lastLocation!!.longitude,
                            location.latitude,
                            location.longitude,
                            result)
                    // Each step is truncated to whole meters before it is added. Example: 12.7 m
                    // adds 12.
                    DISTANCE += result.get(0).toInt()
                }
                // add last location
                lastLocation = location
                // The start and stop positions are updated before saveDataTrip persists the
                // counters.
                wrapperLocation()
                saveDataTrip()
            }

        }
    }

    /**
     * Detects when the speed crosses the 13.9 m/s or 33.3 m/s band between the previous and the
     * current fix. The checks run in order and only the first match is written. Example: a jump
     * from 10 to 40 m/s gives only URBAN_SPEED_UP. A speed exactly at a threshold matches no
     * crossing.
     */
    private fun createEventsVelocity(location: Location, velocity: Double) {
        val lastLoca = lastLocation
        if (lastLoca != null) {
            val newLoca = location

            // speed thresholds in m/s
            val SPEED_URBAN_MAX = 13.9
            val SPEED_HIWAY_MAX = 33.3
            if (lastLoca.speed < SPEED_URBAN_MAX && newLoca.speed > SPEED_URBAN_MAX) {
                addFrame(location, velocity, DSEvents.EVENT_TYPE_URBAN_SPEED_UP_THRESHOLD.value)

                Log.d(TAG, "EVENT_TYPE_URBAN_SPEED_UP_THRESHOLD")
            } else if (lastLoca.speed > SPEED_URBAN_MAX && newLoca.speed < SPEED_URBAN_MAX) {
                addFrame(location, velocity, DSEvents.EVENT_TYPE_URBAN_SPEED_DOWN_THRESHOLD.value)

                Log.d(TAG, "EVENT_TYPE_URBAN_SPEED_DOWN_THRESHOLD")
            } else if (lastLoca.speed > SPEED_HIWAY_MAX && newLoca.speed < SPEED_HIWAY_MAX) {
                Log.d(TAG, "EVENT_TYPE_HIGHWAY_SPEED_DOWN_THRESHOLD")
                addFrame(location, velocity, DSEvents.EVENT_TYPE_HIGHWAY_SPEED_DOWN_THRESHOLD.value)
            } else if (lastLoca.speed < SPEED_HIWAY_MAX && newLoca.speed > SPEED_HIWAY_MAX) {
                addFrame(location, velocity, DSEvents.EVENT_TYPE_HIGHWAY_SPEED_UP_THRESHOLD.value)
                Log.d(TAG, "EVENT_TYPE_HIGHWAY_SPEED_UP_THRESHOLD")
            } else {
                Log.d(TAG, "NOTHING EVENT_TYPE")
            }

        }
    }

    /**
     * The start position is set only while startPosition is null, meaning the first accepted fix
     * of a new trip, and it is persisted immediately. The stop position follows every fix and is
     * persisted only on pause in stopService.
     */
    private fun wrapperLocation() {
        lastLocation?.let {
            if (startPosition == null) {
                startPosition = DSLocation(it.latitude.toString(), it.longitude.toString())
                prefs?.set("START_LOCATION_LAT_POSITION", startPosition?.latitute)
                prefs?.set("START_LOCATION_LON_POSITION", startPosition?.longitude)
            }
            stopPosition = DSLocation(it.latitude.toString(), it.longitude.toString())
        }

    }

    /**
     * Tears down in order. It answers the receivers, replaces the reminder with one at
     * lastLocation, and stops location updates. It writes LAST_TRIP_ID and clears isRunning, which
     * ends both timed loops. Then it saves the pause data, releases the sensors and handler
     * callbacks, and may start DSForzeSendDataService.
     */
    private fun stopService() {
        Log.i(TAG, "stopService")
        super.onDestroy()

        //Enviar valores para finish position
        if (resultReceiver != null) {
            val bundle = Bundle()

            resultReceiver?.send(0, bundle)
        }
        // The stop receiver is answered once and then dropped, so a second stopService will not
        // answer it again.
        stopResultReceiver?.send(0, Bundle())
        stopResultReceiver = null

        // The new reminder is added only inside remove's first callback, after the removal.
        val repository = ReminderFactory.getRepository()
        if (repository != null) {
            repository.remove({
                ReminderFactory.getRepository()?.let { loadedRepository ->
                    val reminder = Reminder(
                            latLng = lastLocation,
                            radius = 600.0,
                            message = lastLocation?.toString() ?: "no tengo lastlocation"
                    )
                    loadedRepository.add(reminder)
                }
            }, { })
        }
        startByBtClose = false

        val locationInstance = LocationFactory.getInstance()
        locationInstance?.stopLocation()

        if (LOCATION_SIMULATES) {
            randomHandler.removeCallbacks(randomLocationRunable)
            randomHandler.removeCallbacksAndMessages(this)
        }
        prefs?.apply {
            // Writing the current tripId makes the next isUnexpectedLastTrip return false, marking
            // this trip as ended normally.
            this["LAST_TRIP_ID"] = tripId
        }
        // Pending Run.after callbacks still fire, but their isRunning checks stop them from
        // rescheduling.
        isRunning = false

        //tiempo de servicio...
        if (isPause) {
            // The paused service time becomes TIME_TRIP_SERVICE, which lastTripFinishedOK restores
            // as TIME_TRIP on resume, so trip time accumulates across pauses.
            val pausedTimeService = timeService
            prefs?.set("TIME_TRIP_SERVICE", pausedTimeService)
            prefs?.set("STOP_LOCATION_LAT_POSITION", stopPosition?.latitute)
            prefs?.set("STOP_LOCATION_LON_POSITION", stopPosition?.longitude)
            handlerTripNotification?.sendMessage(createMessage(DSNotification.DS_PAUSE_TRIP))
        }
        mSensorManager?.unregisterListener(this)
        mSensorManager = null
        if (::handler.isInitialized) {
            // This also removes a pending delayed stopSelf posted for a Bluetooth stop.
            handler.removeCallbacksAndMessages(null)
        }

        // When getBackupInternalAmount returns more than 200, DSForzeSendDataService is flagged to
        // use its HTTP path.
        if (getBackupInternalAmount() > 200) {
            DSForzeSendDataService.isHttpWay = true
        }
        //launch service to sending missing events
        if (handlerTripNotification == null) {
            //validate we in HTTP way
            val typeOnline = prefs?.getBoolean("MODE_ONLINE", false)
            // The follow-up service is started only when no notification handler is registered,
            // the enterprise APK is validated and a connection exists. startForegroundService is
            // required from API 26 on.
            if (DSManager.VALID_APK_ENTERPRISE == DSValidateApkEnterprise.VALIDATE && applicationContext.isConnected()) {
                val intent = Intent(applicationContext, DSForzeSendDataService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(intent)
                } else {
                    applicationContext.startService(intent)
                }


            }
        }

        RecordingRepositoryFactory.getInstance(applicationContext).stopService()

    }

    /**
     * A new UsersDBHelper is created on each call.
     */
    internal fun getBackupInternalAmount(): Long {
        return UsersDBHelper(this).getPendingInternalData()
    }

    private var randomHandler = Handler()
    private fun randomLocation(gpsPpsRate: Int?) {
        Log.i(TAG, "randomLocation")
        // The delay is the given value in seconds, and 1000 s when null. Example: 15 gives 15000
        // ms, and 1 gives 1000 ms.
        randomHandler.postDelayed(randomLocationRunable, (gpsPpsRate ?: 1000) * 1000L)
    }

    // simulated location used when LOCATION_SIMULATES is enabled
    private val randomLocationRunable = Runnable {
        // Builds a random fix, sends it through the same logicLocation path as real fixes, and
        // reschedules itself one second later until stopService removes the callback.
        val mockLocation = Location("gps")
        mockLocation.longitude = ThreadLocalRandom.current().nextDouble(-90.0, 90.0)
        mockLocation.latitude = ThreadLocalRandom.current().nextDouble(-90.0, 90.0)
        mockLocation.speed = ThreadLocalRandom.current().nextDouble(-90.0, 90.0).toFloat()
        mockLocation.accuracy = ThreadLocalRandom.current().nextDouble(-90.0, 100.0).toFloat()
        mockLocation.bearing = ThreadLocalRandom.current().nextDouble(-90.0, 90.0).toFloat()
        mockLocation.altitude = ThreadLocalRandom.current().nextDouble(-90.0, 90.0)

        mockLocation.time = Date().time
        GPS_ACCURY = mockLocation.accuracy
        logicLocation(mockLocation)
        lastLocation = mockLocation
        randomLocation(1)
    }


    private fun cleaDataArrays() {

        arrayIDs.clear()
        arrayEvents.clear()
    }

    /**
     * The reply is handled on the main looper. On success, exactly the rows of the batch are
     * marked and POSITION_UPDATE advances by their count. On error, the batch is dropped and its
     * rows stay unsent for the next tick.
     */
    override fun resultACK(result: Outcome, data: String) {
        Handler(applicationContext.getMainLooper()).post(Runnable {
            Log.i(TAG, "resultACK")
            when (result) {
                is Outcome.Success -> {
                    Log.i(TAG, "Success")
                    // Example: with POSITION_UPDATE 1 and 20 rows read, the rows are marked from 1
                    // and POSITION_UPDATE becomes 21.
                    dbHelper.changeEventStatus(POSITION_UPDATE, eventsReaded, arrayIDs)
                    cleaDataArrays()
                    POSITION_UPDATE += eventsReaded//SUMA LOS QUE SE ENVIARON
                    isSending = false
                    Log.i(TAG, "INCREMENT POSITION_UPDATE--> " + POSITION_UPDATE)
                }
                is Outcome.Error -> {
                    //when data error
                    Log.i(TAG, "Error")
                    cleaDataArrays()
                    isSending = false
                }
            }
            // This completes a teardown that onDestroy postponed because a batch was in flight.
            if (needStopService) {
                stopService()
            }
        })
    }

    //region SENSORS

    private var accelerometervalues: FloatArray? = null
    private var geomagneticmatrix: FloatArray? = null
    private val matrixR = FloatArray(9)
    private val matrixI = FloatArray(9)
    // angulos de yaw, pitch y roller de un celular
    private var azimuth: Float = 0.toFloat()
    private var pitch: Float = 0.toFloat()
    private var roll: Float = 0.toFloat()
    // CONFIGURACION DE SENSORES
    private val SENSOR_DELAY = 1
    private var accConfig: SensorConfig? = null
    private var decelConfig: SensorConfig? = null
    private var latAccConfig: SensorConfig? = null
    private var speedBumpsConfig: SensorConfig? = null
    // AULIARES DE LOS SENSORES
    private var lastBumpAcceleration = 0.0
    /**
     * Previous vertical and lateral world-frame values, used for peak detection. They are reset to
     * 0 after each event.
     */
    private var lastLateralAcceleration = 0.0
    // Variables auxiliares para el camculo de la magnetic field matrix.
    private var rotationMatrixReady = false
    /**
     * Time of the last rotation-matrix update. The matrix is rebuilt at most once every 3000 ms.
     */
    private var lastMatrixDate: Long = 0
    private val FROM_RADS_TO_DEGS = -57
    private var linearaccelerationvalues: FloatArray? = null
    /**
     * Keeps the latest reading of each sensor type. Once an accelerometer, a magnetic and a linear
     * reading are all present, it converts the linear acceleration into world axes and tests it
     * for bump and lateral peaks. Then it clears all three, so the next test waits for a fresh
     * reading of each.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // The event object itself is kept for logicAcelerationEvents. A copy of its values
                // goes into the matrix input.
                lastAccelerometerEvent = event
                accelerometervalues = event.values.clone()
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                geomagneticmatrix = event.values.clone()
            }
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                linearaccelerationvalues = event.values.clone()
            }
            Sensor.TYPE_ROTATION_VECTOR -> {
                // Rotation-vector readings update azimuth, pitch and roll, which are attached to
                // the next acceleration bean.
                prepareXYZ(event.values)
                lastOrentationEvent = event
            }
        }
        // Magnetic field matri
        val geomagneticmatrix = geomagneticmatrix
        val accelerometervalues = accelerometervalues
        val linearaccelerationvalues = linearaccelerationvalues
        if ((geomagneticmatrix != null) && (accelerometervalues != null) && (linearaccelerationvalues != null)) {
            val currentTimeMilias = System.currentTimeMillis()
            val differenceInMilis = currentTimeMilias - lastMatrixDate
            // If getRotationMatrix fails, rotationMatrixReady becomes false and the peak tests
            // pause until the next successful rebuild.
            if (differenceInMilis > 3000) {
                rotationMatrixReady = SensorManager.getRotationMatrix(
                        matrixR, matrixI, accelerometervalues, geomagneticmatrix)
                lastMatrixDate = currentTimeMilias
            }

            if (rotationMatrixReady && lastLocation != null) {
                // Los datos del acelerometro lineal
                val xLinear = linearaccelerationvalues[0].toDouble()
                val yLinear = linearaccelerationvalues[1].toDouble()
                val zLinear = linearaccelerationvalues[2].toDouble()
                // Generando los vectores vector (x, 0 ,0) vector (0, y, 0) y vector (0, 0 ,z) en base a los valores el acelerometro lineal
                val lnearX = doubleArrayOf(xLinear * matrixR[0], xLinear * matrixR[3], xLinear * matrixR[6])
                // Summed per axis, these three vectors give R multiplied by the linear vector,
                // which is the acceleration in world axes.
                val lnearY = doubleArrayOf(yLinear * matrixR[1], yLinear * matrixR[4], yLinear * matrixR[7])
                val lnearZ = doubleArrayOf(zLinear * matrixR[2], zLinear * matrixR[5], zLinear * matrixR[8])
                // Generando los valores lineales en los ejes X, Y, Z
                val newX = lnearX[0] + lnearY[0] + lnearZ[0]
                val newY = lnearX[1] + lnearY[1] + lnearZ[1]
                val newZ = lnearX[2] + lnearY[2] + lnearZ[2]

                // Bumps are tested only above minSpeedThreshold, using the speed of the last
                // accepted fix.
                if (speedBumpsConfig != null && speedBumpsConfig!!.log) {
                    if (lastLocation != null && lastLocation!!.speed > speedBumpsConfig!!.minSpeedThreshold) {
                        // A peak is detected when the value starts falling after exceeding the
                        // threshold. Example: with a threshold of 3, the sequence 2.5, 3.4, 3.1
                        // fires at 3.1.
                        if ((newZ < lastBumpAcceleration) &&
                                (lastBumpAcceleration > (speedBumpsConfig!!.accelerationThresholdMs2))) {
                            addFrame(lastLocation, 0.0, DSEvents.EVENT_TYPE_VERTICAL_ACCELERATION.value)
                            // setea el nuevo valor de referencia a 0
                            lastBumpAcceleration = 0.0
                        } else {
                            lastBumpAcceleration = newZ
                        }
                    }
                }
                // SI DETERMINAMOS UN UMBRAL PARA LOS GIROS UTILIZAR LA FÓRPÚLA
                if (latAccConfig != null && latAccConfig!!.log) {
                    // Only the horizontal world components enter the projection, and they are
                    // weighted by entries of the inclination matrix.
                    val lineX_Sensor = newX * matrixI[4] + newY * matrixI[5]
                    val lineY_Sensor = newX * matrixI[7] + newY * matrixI[8]
                    // The horizontal acceleration is projected using the GPS bearing, which ties
                    // the lateral test to the direction of travel.
                    val rad_orientation = Math.toRadians(lastLocation?.bearing!!.toDouble())
                    val atmp = lineX_Sensor * Math.sin(rad_orientation) + lineY_Sensor * Math.cos(rad_orientation)
                    if (lastLocation != null && lastLocation!!.speed > latAccConfig!!.minSpeedThreshold) {
                        // Peaks are detected on both sides. Example: with a threshold of 2, the
                        // sequence -1.0, -2.5, -2.2 fires at -2.2, because the value rises after
                        // going below -2.
                        if (((atmp < lastLateralAcceleration) && (lastLateralAcceleration > latAccConfig!!.accelerationThresholdMs2)) ||
                                ((atmp > lastLateralAcceleration) && (lastLateralAcceleration < (latAccConfig!!.accelerationThresholdMs2 * (-1))))) {
                            addFrame(lastLocation, 0.0, DSEvents.EVENT_TYPE_LATERAL_ACCELERATION.value)
                            // setea el nuevo valor de referencia a 0
                            lastLateralAcceleration = 0.0
                        } else {
                            lastLateralAcceleration = atmp
                        }
                    }
                }
            }
            // Clearing the shared fields means that a single new reading of one type cannot reuse
            // stale values of the other two.
            this.geomagneticmatrix = null
            this.accelerometervalues = null
            this.linearaccelerationvalues = null
        }
    }

    /**
     * The rotation vector is turned into a matrix and remapped with AXIS_X and AXIS_Z before
     * angles are extracted. Each angle from getOrientation, in radians, is then scaled by
     * FROM_RADS_TO_DEGS.
     */
    private fun prepareXYZ(vectors: FloatArray) {
        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectors)
        val remapedMatrixR = FloatArray(9)
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapedMatrixR)
        val orientations = FloatArray(3)
        SensorManager.getOrientation(remapedMatrixR, orientations)
        azimuth = orientations[0] * FROM_RADS_TO_DEGS
        pitch = orientations[1] * FROM_RADS_TO_DEGS
        roll = orientations[2] * FROM_RADS_TO_DEGS
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

//endregion

    companion object {

        //STATIC
        private var isRunning = false
            private set
        /**
         * Read by the timed loops and by other components. It is set in onCreate and cleared in
         * stopService.
         */
        fun isRunning(): Boolean = isRunning
        /**
         * Trip start time in epoch milliseconds, set by initService.
         */
        var TIME_SERVICE: Long = 0
            private set
        /**
         * Set to the resume time when a paused or unexpectedly ended trip continues. When it is 0,
         * timeService counts from TIME_SERVICE.
         */
        var TIME_PAUSE_SERVICE: Long = 0
            private set
        var startPosition: DSLocation? = null
        var stopPosition: DSLocation? = null
        var GPS_ACCURY = 0f
            private set
        private const val INTERVAL = 1000L
        /**
         * Next sequence number for addFrame. It is reset to 1 for a new trip and restored from
         * SEQUENCE_ID on resume.
         */
        var NUM_SEQUENCES = 1
            private set
        /**
         * Starting position passed to changeEventStatus. It advances by the number of rows each
         * successful batch acknowledges.
         */
        var POSITION_UPDATE = 1
            private set
        /**
         * Service time accumulated before the pause, restored from TIME_TRIP_SERVICE.
         */
        var TIME_TRIP: Long = 0
        /**
         * Makes the next lastTripFinishedOK start a new trip even after a pause or an unexpected
         * end. It is cleared after one use.
         */
        var FORZE_START: Boolean = false
        var DISTANCE: Int = 0
            private set
        val EXTRA_PAUSE = "PAUSE"
        val EXTRA_STOP = "stop"
        /**
         * The device from the latest start intent, or null. prepareFrame reads its address.
         */
        var btDevice: BluetoothDevice? = null
            private set
        var PRIORITY = false
        var NUM_TIME_OUTS = 0
            private set
        /**
         * When it is null, Bluetooth starts set startByBtClose, frames carry instanceType 2, and
         * stopService may launch DSForzeSendDataService. When it is set, it receives the
         * DS_RECORDING_TRIP and DS_PAUSE_TRIP messages.
         */
        var handlerTripNotification: Handler? = null
        /** Set by a stop request; answered once the service has stopped. */
        var stopResultReceiver: ResultReceiver? = null
        /**
         * Example: with TIME_PAUSE_SERVICE 1000000, TIME_TRIP 600000 and now 1300000, the result
         * is 300000 + 600000 = 900000 ms. With TIME_PAUSE_SERVICE 0, the result is now minus
         * TIME_SERVICE.
         */
        val timeService: Long
            get() {

                return if (TIME_PAUSE_SERVICE > 0) {
                    Date().time - TIME_PAUSE_SERVICE + TIME_TRIP
                } else {
                    Date().time - TIME_SERVICE
                }

            }
        /**
         * Assigned in onCreate. addFrame, logicChangeBattery and initService read it, so it must
         * be set before any of them runs.
         */
        lateinit var infoBattery: InfoBattery

    }

}
