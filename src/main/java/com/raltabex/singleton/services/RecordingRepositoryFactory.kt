/*
 * Records a driving trip as a stream of typed events, from both GPS fixes and motion sensors. GPS
 * fixes come from LocationFactory, or from a random-location runnable when LOCATION_SIMULATES is
 * set. logicLocation turns each accepted fix into position, stop, speed-threshold or special
 * events. onSensorChanged detects speed bumps and lateral acceleration, and addFrame stores every
 * event as JSON through UsersDBHelper. Two self-rescheduling loops run while isRunning is true:
 * checkTimeOuts and checkReports. On each tick, checkReports batches stored rows into an encrypted
 * frame for DSSocket, and resultACK marks them sent. Counters and positions live in the companion
 * and are mirrored into prefs, so a paused or interrupted trip can resume. The call order is
 * startRecording, then initService after 500 ms, then stopService.
 */
package com.raltabex.singleton.services

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Message
import android.util.Log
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
import com.raltabex.singleton.CryptoManager
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.EncryptedManager
import com.raltabex.singleton.location.LocationFactory
import com.raltabex.storage.PrefsManager
import com.raltabex.storage.UsersDBHelper
import com.raltabex.utils.LOCATION_SIMULATES
import com.raltabex.utils.InfoBattery
import com.raltabex.utils.Run
import com.raltabex.utils.SEND_RECORDING_EVENTS
import com.raltabex.utils.checkVelocity
import com.raltabex.utils.getBatteryStatus
import com.raltabex.utils.getDeviceID
import com.raltabex.utils.getMeVersion
import com.raltabex.utils.getSmPhConfigModule
import com.raltabex.utils.getTypeTripLogic
import com.raltabex.utils.getVelocity
import com.raltabex.utils.validateApkEnterprise
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Vector
import java.util.concurrent.ThreadLocalRandom
import kotlin.math.cos
import kotlin.math.sin

/**
 * The class is both the sensor listener and the socket listener, so sensor readings and upload
 * acknowledgements both land on this single instance.
 */
class RecordingRepositoryFactory private constructor(private val mContext: Context) : SensorEventListener, DSSocketnterface {

    /**
     * The accelerometer, linear-acceleration and magnetic arrays each hold the latest clone from
     * their sensor. onSensorChanged nulls all three after every combined computation, so each
     * computation needs a fresh reading from all three sensors.
     */
    private var accelerometervalues: FloatArray? = null
    private var linearaccelerationvalues: FloatArray? = null //accSinGravedad
    private var geomagneticmatrix: FloatArray? = null        //geo-magneticos

    private var accConfig: SensorConfig? = null
    private var decelConfig: SensorConfig? = null
    private var latAccConfig: SensorConfig? = null
    private var speedBumpsConfig: SensorConfig? = null
    private var batteryConfig : BatteryConfig? = null
    private var configModule: SmartPhoneConfiguration? = null
    private var mSensorManager: SensorManager? = null
    private var infoBattery = InfoBattery(mContext)
    private val dbHelper = UsersDBHelper(mContext)
    private var prefs = PrefsManager.customPrefs(mContext)


    private var lastLocation: Location? = null
    private var lastEventAdquired: EventBean? = null
    private var lastAccelerometerEvent: SensorEvent? = null
    private var lastOrentationEvent: SensorEvent? = null
    /**
     * This is the wall-clock time of the last position or stop frame. checkTimeOuts compares it
     * with the current time to decide whether GPS has gone silent.
     */
    private var lastFrameAdquired = System.currentTimeMillis()
    /**
     * These are the previous readings used for peak detection. An event fires when the value turns
     * back after crossing a threshold, and the stored value is then reset to zero.
     */
    private var lastLateralAcceleration = 0.0
    private var lastBumpAcceleration = 0.0
    private var tripId = 0
    private var azimuth: Float = 0.0f
    private var roll: Float = 0.0f
    private var pitch: Float = 0.0f
    private var isPause = false
    private var needStopService = false
    /**
     * This is the default re-check interval, in milliseconds, for checkTimeOuts when no timeout
     * was found.
     */
    private val TIME_OUT_DALAY: Long = 5000
    private var DELAY_CHECK_REPORT = 0
    private var eventsAdquired = Vector<EventBean>()
    private var eventsReaded = 0
    private var startByBtClose = false
    private var isSending = false
    private val eventsSafe = Vector<Long>()
    private val DELAY_TO_STOP_BY_BT = 10000L
    private var stopByBt = false
    private var totalEvents = 0
    private var handler: Handler? = null
    /**
     * This buffers one accelerometer snapshot per accepted GPS fix. addFrame summarises it, and
     * sendReports replaces it with an empty vector on every report tick.
     */
    private var accelerometerEventList = Vector<FloatArray?>()
    private var sendingCycles = 0
    private var lastMatrixDate: Long = 0
    /**
     * These are the rotation and inclination matrices from SensorManager.getRotationMatrix. They
     * are reused across sensor callbacks and refreshed at most every 3000 ms.
     */
    private val matrixR = FloatArray(9)
    private val matrixI = FloatArray(9)
    private var rotationMatrixReady: Boolean = false

    private var arrayIDs = ArrayList<String>()
    private var arrayEvents = ArrayList<String>()

    private var randomHandler = Handler()
    /**
     * Builds a location with random coordinates, speed, accuracy, bearing and altitude, stamped
     * with the current time. It feeds that location through the same logicLocation path as a real
     * fix, then reschedules itself one second later.
     */
    private val randomLocationRunable : Runnable = Runnable{
        val location = Location(LocationManager.GPS_PROVIDER)
        location.longitude = ThreadLocalRandom.current().nextDouble(0.0, 100.0)
        location.latitude = ThreadLocalRandom.current().nextDouble(0.0, 100.0)
        location.speed = ThreadLocalRandom.current().nextDouble(0.0, 100.0).toFloat()
        location.accuracy = ThreadLocalRandom.current().nextDouble(0.0, 100.0).toFloat()
        location.bearing = ThreadLocalRandom.current().nextDouble(0.0, 100.0).toFloat()
        location.altitude = ThreadLocalRandom.current().nextDouble(0.0, 100.0)
        location.time = Date().time

        GPS_ACCURY = location.accuracy
        logicLocation(location)
        lastLocation = location
        randomLocation(1)
    };
    private var securityManager = EncryptedManager

    companion object {
        private const val TAG = "TAG.RecordingRepositoryFactory"
        @Volatile
        var INSTANCE: RecordingRepositoryFactory? = null
        /**
         * This is the first sequence position passed to changeEventStatus on a successful
         * acknowledgement. It advances by the number of rows sent in each acknowledged frame.
         */
        internal var POSITION_UPDATE = 1
            private set
        internal var NUM_SEQUENCES = 1
            private set
        internal var handlerTripNotification: Handler? = null
        internal var btDevice : BluetoothDevice? = null
            private set

        /**
         * Creates the instance once under a lock and passes the application context, so the
         * singleton does not keep a shorter-lived context alive.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): RecordingRepositoryFactory {
            synchronized(this) {
                var instance = RecordingRepositoryFactory.INSTANCE
                if (instance == null) {
                    instance =
                        RecordingRepositoryFactory(
                            context.applicationContext
                        )
                    RecordingRepositoryFactory.INSTANCE =
                        instance
                }
                return instance

            }
        }

        internal var PRIORITY: Boolean = false
        internal var GPS_ACCURY: Float = 0f
            private set
        internal var DISTANCE = 0
            private set
        internal var FORZE_START = false
            private set
        internal var TIME_PAUSE_SERVICE: Long = 0
            private set
        internal var TIME_TRIP: Long = 0
        internal var NUM_TIME_OUTS = 0
            private set
        internal var startPosition: DSLocation? = null
        internal var stopPosition: DSLocation? = null
        /**
         * This is read by both report and timeout loops on every tick. Setting it to false in
         * stopService lets each loop end at its next callback.
         */
        private var isRunning = false
            private set
        internal fun isRunning(): Boolean = isRunning
        internal var TIME_SERVICE: Long = 0
            private set
        private const val INTERVAL = 1000L

        /**
         * While resuming a paused trip, elapsed time is the time since the resume plus the stored
         * trip time. For example, a resume at T with TIME_TRIP 60000, read at T+5000, gives 65000
         * ms. Otherwise elapsed time is simply now minus TIME_SERVICE.
         */
        internal fun getTimeService(): Long {
            return if (TIME_PAUSE_SERVICE > 0)
                (Date().time - TIME_PAUSE_SERVICE) + TIME_TRIP
            else
                Date().time - TIME_SERVICE
        }
    }

    private val SENSOR_DELAY = SensorManager.SENSOR_DELAY_GAME
    /**
     * Multiplying an orientation angle in radians by this value gives roughly degrees with the
     * sign flipped. For example, 0.5 rad becomes -28.5.
     */
    private val RADS_TO_DEGS = -57
    private val PMD_MAX_CHAR = 250

    /**
     * The stored device's address is put into every outgoing frame by prepareFrame. With no
     * device, an empty name is sent.
     */
    public fun addBtDevice(btDeviceTmp: BluetoothDevice?) {
        btDevice = btDeviceTmp
    }

    /**
     * Stores the optional PMD text, cut to 250 characters, for the next START event, and wipes the
     * stored events. The trip actually begins 500 ms later in initService.
     */
    public fun startRecording(forzeStart: Boolean = true, pmd: String? = null) {
        PrefsManager.set(prefs, "PMD", pmd?.take(PMD_MAX_CHAR))
        handlerTripNotification?.sendMessage(createMessage(DSNotification.DS_RECORDING_TRIP))
        FORZE_START = forzeStart
        isRunning = true
        dbHelper.deleteEvents()
        // initService runs on a new Handler after the delay. It therefore reads FORZE_START and
        // the prefs as they stand at that moment.
        Handler().postDelayed({
            initService()
        }, 500)
    }

    /**
     * Writes a PAUSE event and persists the counters. It also leaves GENERATE_PAUSE set, so the
     * next initService resumes this trip instead of starting a new one unless a forced start is
     * requested.
     */
    public fun generatePauseEvent() {
        isPause = true
        PrefsManager.set(prefs, "GENERATE_PAUSE", true)
        addFrame(lastLocation, 0.0, DSEvents.EVENT_PAUSE.value)
        saveDataTrip()
    }

    /**
     * Ends or pauses recording. The pause path runs when generatePauseEvent was called first.
     */
    public fun stopService(forceUpload: Boolean = true) {
        Log.i(TAG, "stopService")
        startByBtClose = false
        isRunning = false
        LocationFactory.getInstance()?.stopLocation()
        if(LOCATION_SIMULATES){
            randomHandler.removeCallbacks(randomLocationRunable)
            randomHandler.removeCallbacksAndMessages(this);
        }
        // This marks the current trip id as closed. isUnexpectedLastTrip treats any mismatch
        // between TRIP_ID and this value as a trip that ended without stopService.
        PrefsManager.set(prefs, "LAST_TRIP_ID", tripId)
        if (!isPause){
            addFrame(lastLocation, 0.0, DSEvents.EVENT_TYPE_END.value)
            if(forceUpload) handlerTripNotification?.sendMessage(createMessage(DSNotification.DS_STOP_TRIP))
        } else {

            // On pause, the elapsed time and the last position are saved so that
            // lastTripFinishedOK can restore TIME_TRIP and stopPosition on the next start.
            val timeService = getTimeService()
            PrefsManager.set(prefs, "TIME_TRIP_SERVICE", timeService)
            PrefsManager.set(prefs, "STOP_LOCATION_LAT_POSITION", stopPosition?.latitute)
            PrefsManager.set(prefs, "STOP_LOCATION_LON_POSITION", stopPosition?.longitude)
            handlerTripNotification?.sendMessage(createMessage(DSNotification.DS_PAUSE_TRIP))
        }
        // Unregistering and dropping the SensorManager stops sensor callbacks. configureSensors
        // fetches a new SensorManager on the next start.
        mSensorManager?.unregisterListener(this)
        mSensorManager = null
        handler?.removeCallbacksAndMessages(null);
    }

    /**
     * The message's what field is the notification ordinal and arg1 is the service handle type.
     * With no handler, a bare Message is returned, but the callers only send through a non-null
     * handler.
     */
    private fun createMessage(notification: DSNotification) : Message{
        if(handlerTripNotification == null) return Message()
        val msg = handlerTripNotification!!.obtainMessage(notification.ordinal)
        msg.arg1 = DSHandleType.TelraVioService.ordinal
        return msg
    }

    private fun cleaDataArrays() {
        arrayIDs.clear()
        arrayEvents.clear()
    }

    /**
     * Re-creates the location source using the current battery profile's GPS rate. For every
     * Location result, it updates GPS_ACCURY, buffers an accelerometer snapshot and runs
     * logicLocation.
     */
    private fun startingLocation() {
        LocationFactory.setInstance(mContext , batteryConfig?.gPSPPS_Rate   ) { result ->
            if (result is Location) {
                GPS_ACCURY = result.accuracy
                // Each accepted fix appends a copy of the latest accelerometer values, which may
                // still be null. The framework reuses the event object for later readings.
                accelerometerEventList.add(lastAccelerometerEvent?.values?.clone())
                logicLocation(result)
            }
        }
    }

    /**
     * Decides whether this start resumes or replaces the previous trip. A resume happens when the
     * start is not forced and the last trip was paused or cut short; it restores the persisted
     * counters and positions and writes RE_START. When a forced start meets a paused trip, the old
     * trip is closed with END and a new trip id gets START. In all other cases a new trip id gets
     * START, preceded by FAILURE if the last trip was cut short.
     */
    private fun lastTripFinishedOK() {
        Log.i(TAG, "lastTripFinishedOK")
        val unexpectedFinish = isUnexpectedLastTrip()
        val pause = PrefsManager.get(prefs, "GENERATE_PAUSE", false) ?: false
        if (!FORZE_START && (pause || unexpectedFinish)) {
            TIME_PAUSE_SERVICE = Date().time
            TIME_TRIP = PrefsManager.get(prefs, "TIME_TRIP_SERVICE", 0L) ?: 0L
            NUM_SEQUENCES = PrefsManager.get(prefs, "SEQUENCE_ID", 0) ?: 0
            DISTANCE = PrefsManager.get(prefs, "DISTANCE", 0) ?: 0
            TIME_SERVICE = PrefsManager.get(prefs, "TIME_SERVICE", 0L) ?: 0L
            NUM_TIME_OUTS = PrefsManager.get(prefs, "NUM_TIME_OUTS", 0) ?: 0
            startPosition = DSLocation(PrefsManager.get(prefs, "START_LOCATION_LAT_POSITION", "") ?: "", PrefsManager.get(prefs, "START_LOCATION_LON_POSITION", "") ?: "")
            stopPosition = DSLocation(PrefsManager.get(prefs, "STOP_LOCATION_LAT_POSITION", "") ?: "", PrefsManager.get(prefs, "STOP_LOCATION_LON_POSITION", "") ?: "")
            PrefsManager.set(prefs, "GENERATE_PAUSE", false)
            isPause = false;
            addFrame(LocationFactory.getFirstLocation(mContext), 0.0, DSEvents.EVENT_RE_START.value)

        } else
        if (pause && FORZE_START) {
            // The END frame is written before NUM_SEQUENCES is reset, so it takes the next number
            // of the paused trip's sequence.
            addFrame(null, 0.0, DSEvents.EVENT_TYPE_END.value)
            isPause = false;
            PrefsManager.set(prefs, "GENERATE_PAUSE", false)
            NUM_SEQUENCES = 1
            PrefsManager.set(prefs, "TRIP_ID", ++tripId)
            addFrame(null, 0.0, DSEvents.EVENT_TYPE_START.value)
        } else {
            NUM_SEQUENCES = 1
            // The FAILURE frame is stamped with the old trip id, because tripId is only
            // incremented on the next line.
            if (unexpectedFinish) addFrame(LocationFactory.getFirstLocation(mContext), 0.0, DSEvents.EVENT_TYPE_FAILURE.value)
            PrefsManager.set(prefs, "TRIP_ID", ++tripId)
            addFrame(null, 0.0, DSEvents.EVENT_TYPE_START.value)
        }
        // The forced flag is single-use. Any later restart inside this service run follows the
        // resume rules again.
        FORZE_START = false;
    }

    /**
     * Besides the comparison, this loads tripId from prefs. All later frames and the ++tripId in
     * lastTripFinishedOK depend on this call running first.
     */
    private fun isUnexpectedLastTrip(): Boolean {
        tripId = PrefsManager.get(prefs, "TRIP_ID", 0) ?: 0
        val lastTripId = PrefsManager.get(prefs, "LAST_TRIP_ID", 0) ?: 0
        val isUnexpectedLastTrip = lastTripId != tripId
        return isUnexpectedLastTrip
    }

    /**
     * Persists the counters that lastTripFinishedOK restores on resume. It is called after each
     * accepted fix and on pause.
     */
    private fun saveDataTrip() {
        PrefsManager.set(prefs, "SEQUENCE_ID", NUM_SEQUENCES)
        PrefsManager.set(prefs, "DISTANCE", DISTANCE)
        PrefsManager.set(prefs, "TIME_SERVICE", TIME_SERVICE)
        PrefsManager.set(prefs, "NUM_TIME_OUTS", NUM_TIME_OUTS)
    }

    /**
     * The counters are reset before lastTripFinishedOK, which overwrites them from prefs only when
     * resuming. If the phone configuration cannot be parsed, no battery profile or socket is set
     * up, so reports are never scheduled and fixes are ignored by logicLocation.
     */
    private fun initService() {
        Log.i(TAG, "initService")
        handler = Handler()
        startPosition = null
        stopPosition = null
        prefs = PrefsManager.customPrefs(mContext)
        TIME_SERVICE = Date().time
        isRunning = true
        DISTANCE = 0
        NUM_TIME_OUTS = 0
        TIME_PAUSE_SERVICE = 0

        lastTripFinishedOK()

        // Everything that follows depends on this parsed configuration. The socket endpoint, the
        // standard battery profile, the sensor thresholds, the GPS error limit and the timeouts
        // all come from it.
        configModule = getSmPhConfigModule(mContext, PrefsManager.get(prefs, "SMART_PHONE_CONFIG", ""))

        if (configModule != null) {
            batteryConfig = configModule!!.battery?.standard
            infoBattery.type = BatteryConfigType.NORMAL
            DSSocket.init(configModule?.dsServiceIP ?: "", configModule?.dsServicePort ?: 0)
            DSSocket.socketListener = this
        }

        configureSensors();

        if(LOCATION_SIMULATES)
            randomLocation(15)
        else
            startingLocation()
        // The timeout loop starts now; checkReports only starts when the battery profile has a
        // positive transmit rate. For example, transmit_Rate 15 gives a report every 15000 ms.
        checkTimeOuts(TIME_OUT_DALAY)
        if (batteryConfig != null && batteryConfig!!.transmit_Rate > 0) {
            DELAY_CHECK_REPORT = batteryConfig!!.transmit_Rate * 1000
            checkReports()
        }

        // When set, this re-runs DSManager configuration with the enterprise value stored in
        // prefs.
        if (startByBtClose) {
            var apk = PrefsManager.get(prefs, "APK_ENTERPRISE_FAT", "") ?: ""
            Log.i(TAG, "initService --->APK_ENTERPRISE_FAT: " + apk);
            DSManager.getInstance(mContext).configure(apk) {}
        }
    }

    /**
     * The magnetic and linear-acceleration sensors are registered only when bump or lateral
     * logging is on. Without them, the combined computation in onSensorChanged never runs. The
     * accelerometer and rotation-vector sensors are always requested, and each registration is
     * skipped when the device has no such sensor.
     */
    private fun configureSensors() {
        Log.i(TAG, "configureSensonrs")
        mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accConfig = configModule?.sensors?.accelerationVelocity;
        decelConfig = configModule?.sensors?.decelerationVelocity;
        latAccConfig = configModule?.sensors?.lateralAcceleration;
        speedBumpsConfig = configModule?.sensors?.speedBumps;

        if(latAccConfig?.log == true || speedBumpsConfig?.log == true) {
            var mLinearAccelerationSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            if (mLinearAccelerationSensor != null) mSensorManager?.registerListener(
                this,
                mLinearAccelerationSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            );

            var mMagneticField = mSensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (mMagneticField != null)
                mSensorManager?.registerListener(
                    this,
                    mMagneticField,
                    SensorManager.SENSOR_DELAY_NORMAL
                );

        }

        //-----------------------ORIENTATION
        var acelerometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(acelerometer != null)
            mSensorManager?.registerListener(
                this,
                acelerometer,
                SensorManager.SENSOR_DELAY_NORMAL
            );

        val rotation = mSensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if(rotation != null)
            mSensorManager?.registerListener(
                this,
                rotation,
                SensorManager.SENSOR_DELAY_NORMAL
            );
    }

    /**
     * Builds one event and stores its JSON in the database. Each call consumes one sequence
     * number, because NUM_SEQUENCES is post-incremented. Each call may also switch the battery
     * profile first. lastEventAdquired is updated so that createEventPositionOrDetection can avoid
     * repeating stop events.
     */
    private fun addFrame(geopoint: Location?, totalGforces: Double, typeEvent: String) {
        Log.i(TAG, "addFrame")
        val isConnected = mContext.isConnected()
        val extras = geopoint?.extras

        val typeTripLogic = getTypeTripLogic(getBatteryStatus(infoBattery, isConnected), DSManager.TYPE_TRIP)
        logicChangeBattery();
        // When the buffer is empty, the event carries no acceleration summary at all rather than
        // zeros.
        val acelerationEventBean = if (accelerometerEventList.size > 0) logicAcelerationEvents(accelerometerEventList, lastAccelerometerEvent) else null
        // The sync value is 2 when no notification handler is attached and 0 otherwise.
        val sync = if(handlerTripNotification == null) 2 else 0
        // PMD and TLM are attached only to START events and are null for every other type.
        val pmd = if(typeEvent == DSEvents.EVENT_TYPE_START.value) PrefsManager.get(prefs, "PMD", "") ?: "" else null
        val tlm = if(typeEvent == DSEvents.EVENT_TYPE_START.value) PrefsManager.get(prefs, "TLM", 1) ?: 1 else null
        val newEvent = EventBean(typeEvent, tripId, NUM_SEQUENCES++, geopoint, totalGforces, extras, typeTripLogic, acelerationEventBean, lastOrentationEvent, sync, pmd, tlm)
        val eventBeanStr = newEvent.toJson().toString()
        dbHelper.insertEvent(eventBeanStr)
        Log.i(TAG, "addFrame, size-->" + eventsAdquired.size)
        lastEventAdquired = newEvent
    }

    /**
     * Compares the battery state with infoBattery.type and switches profiles accordingly. It picks
     * the critical profile when the battery is critical and not charging, the low profile when it
     * is low and not charging, and the standard profile otherwise. Each branch fires only when
     * infoBattery.type differs from the profile it would select.
     */
    private fun logicChangeBattery() {
        Log.i(TAG, "logicChangeBattery")
        var isCharging = infoBattery.isPlugAcc || infoBattery.isPlugUSB
        if (infoBattery.isCritical() && !isCharging && infoBattery.type != BatteryConfigType.CRITICAL) {
            changeConfiguration(BatteryConfigType.CRITICAL)
        } else if (infoBattery.isLow() && !isCharging && infoBattery.type != BatteryConfigType.LOW) {
            changeConfiguration(BatteryConfigType.LOW)
        } else if (infoBattery.type != BatteryConfigType.NORMAL) {
            changeConfiguration(BatteryConfigType.NORMAL)
        }
    }

    /**
     * Acts only when a location source exists. It swaps batteryConfig for the matching profile and
     * restarts location at that profile's GPS rate. It then recomputes the report delay,
     * defaulting to 15 s when the profile has no rate.
     */
    private fun changeConfiguration(batteryType: BatteryConfigType) {
        Log.i(TAG, "changeConfiguration")

        if (LocationFactory.getInstance() != null) {
            if (batteryType == BatteryConfigType.CRITICAL) {
                Log.i(TAG, "CRITICAL")
                configModule?.let { batteryConfig = it.battery?.critical }

            } else if (batteryType == BatteryConfigType.LOW) {
                Log.i(TAG, "LOW")
                configModule?.let { batteryConfig = it.battery?.low }

            } else {
                Log.i(TAG, "STANDARD")
                configModule?.let { batteryConfig = it.battery?.standard }

            }
            startingLocation()
            DELAY_CHECK_REPORT = (batteryConfig?.transmit_Rate ?: 15) * 1000

        }
    }

    /**
     * Summarises the buffered accelerometer snapshots. The last event's x, y and z values become
     * the "last" fields, with NaN read as 0. The snapshots are summed per axis, with null entries
     * and NaN components adding 0 but still counted. For example, [1,2,3], null and [NaN,1,1] give
     * sums 1, 3 and 4 with a count of 3. Without a last event, the sums and count stay at 0.
     */
    private fun logicAcelerationEvents(vectorAcelerationEvents: Vector<FloatArray?>, lastAccelerometerEvent: SensorEvent?): AcelerationEventBean {
        val us: Array<FloatArray?> = vectorAcelerationEvents.toTypedArray()

        var lastX = 0F
        var lastY = 0F
        var lastZ = 0F
        var accXSum = 0F
        var accYSum = 0F
        var accZSum = 0F
        var eventCount = 0

        if (lastAccelerometerEvent != null) {
            val values = lastAccelerometerEvent.values

            if (values != null && values.size >= 3) {
                lastX = if (values[0].isNaN()) 0F else values[0]
                lastY = if (values[1].isNaN()) 0F else values[1]
                lastZ = if (values[2].isNaN()) 0F else values[2]
            }

            eventCount = us.size
            if (eventCount > 0) {
                for (eventISO in us) {
                    accXSum += if (eventISO != null && !eventISO[0].isNaN()) eventISO[0] else 0f
                    accYSum += if (eventISO != null && !eventISO[1].isNaN()) eventISO[1] else 0f
                    accZSum += if (eventISO != null && !eventISO[2].isNaN()) eventISO[2] else 0f
                }
            }
        }

        val acelerationEventBean = AcelerationEventBean(lastX, lastY, lastZ, accXSum, accYSum, accZSum, eventCount, azimuth, pitch, roll)
        return acelerationEventBean
    }

    /**
     * With a send in flight, the next five ticks are skipped, as sendingCycles goes 0 to 5. The
     * sixth tick resets the counter and sends again even without an acknowledgement.
     */
    private fun sendReports() {
        Log.i(TAG, "sendReports, size-->" + eventsAdquired.size)

        // The snapshot buffer is cleared on every tick, including skipped ones. The acceleration
        // summary therefore only covers fixes since the last report tick.
        accelerometerEventList = Vector<FloatArray?>()

        //Se evalua si ya se ha intentado enviar y se esta esperando respuesta, para esperar hasta 4 ciclos y reintentar si no se ha recibido respuesta
        if (isSending && sendingCycles <= 4) {
            sendingCycles++
            return
        } else
            sendingCycles = 0


        // An empty frame means no rows were read, so nothing is encrypted or sent.
        val frame = prepareFrame()
        if (frame.isNotEmpty() && !frame.isBlank()) {
            var data = encrypDataToSocket(frame)
            sendDataSocket(data)
        }

    }

    /**
     * Reads rows from the database with SEND_RECORDING_EVENTS as the limit argument. It keeps
     * their ids in arrayIDs for resultACK and their JSON in arrayEvents for the frame, then wraps
     * them with the device, Android id, user id and Bluetooth address. It returns an empty string
     * when no rows come back.
     */
    private fun prepareFrame(): String {
        Log.i(TAG, "prepareFrame")
        var data = ""
        val list = dbHelper.readNotSendedEvent(SEND_RECORDING_EVENTS)
        if( list.size > 0 ){
            eventsReaded = list.size
            totalEvents += eventsReaded

            // Leftover ids from an earlier unacknowledged frame are dropped. This keeps arrayIDs
            // aligned with the rows of this frame.
            if(arrayEvents.size > 0)
                cleaDataArrays();
            list.forEach { row->
                arrayIDs.add(row.first);
                arrayEvents.add(row.second);
            }

            val btDeviceName = btDevice?.address ?: "";
            var device_id =  getMeVersion() + "_a:" + PrefsManager.get(prefs, "IDVERSION", "")
            var androidID = getDeviceID(mContext)
            var btDeviceEvents = BluetoothDeviceEvent(btDeviceName);
            var uid = PrefsManager.get(prefs, "USERID", "") ?: ""
            Log.i(TAG, "uid -->" +uid);
            var msg = FrameFromDB("4",
                device_id, androidID, uid,
                btDeviceEvents, this.arrayEvents)

            Log.i(TAG, "msg --> "+ msg.toJson());
            data = msg.toJson().toString()
        }
        return  data;
    }

    private fun encrypDataToSocket(data: String): String{
        var encryptDataToSocket = CryptoManager.encryptString(data);
        return encryptDataToSocket;
    }

    /**
     * Sends only when the enterprise status is VALIDATE and the device is connected, and sets
     * isSending until resultACK clears it. Otherwise the ids are discarded without marking the
     * rows. If the status is still NONE while connected, validation is started.
     */
    private fun sendDataSocket(data: String) {
        Log.i(TAG, "sendDataSocket")
        var typeOnline: Boolean = PrefsManager.get(prefs, "MODE_ONLINE", true) ?: true;
        if (DSManager.VALID_APK_ENTERPRISE == DSValidateApkEnterprise.VALIDATE && mContext.isConnected()) {
            isSending = true
            DSSocket.sendTrace(data)
        } else {
            Log.i(TAG, "NotsendDataSocket")
                Log.i(TAG, "VALID_APK_ENTERPRISE -->" +DSManager.VALID_APK_ENTERPRISE);
                Log.i(TAG, "typeOnline -->" +typeOnline);
                Log.i(TAG, "applicationContext.isConnected()-->" +mContext.isConnected());
                cleaDataArrays();

            if (DSManager.VALID_APK_ENTERPRISE == DSValidateApkEnterprise.NONE && mContext.isConnected())
                validateApkEnterprise(mContext, prefs) {}


        }
    }

    /**
     * These are generation counters for the two self-rescheduling loops. A callback runs only if
     * its captured value still matches, so starting a loop again cancels every older pending tick
     * without removing it.
     */
    private var reportChain = 0
    private var timeOutChain = 0

    /**
     * Re-arms itself after each report as long as isRunning holds. A zero delay, from a missing
     * transmit rate, never schedules anything.
     */
    public fun checkReports() {
        val chain = ++reportChain
        if (DELAY_CHECK_REPORT > 0 && isRunning) {
            Run.after(DELAY_CHECK_REPORT.toLong(), {
                if (isRunning && chain == reportChain) {
                    sendReports()
                    checkReports()
                }
            })
        }
    }

    /**
     * With a gpsTimeout of 30, the limit is 30000 ms. If no position frame arrived for longer than
     * that, a TIMEOUT frame is written at the last location and the next check waits 30000 ms.
     * Otherwise the next check runs after 5000 ms. If the configuration is null, the loop stops.
     */
    private fun checkTimeOuts(interval: Long) {
        val chain = ++timeOutChain
        if (isRunning) {
            Run.after(interval, {
                if (isRunning && chain == timeOutChain) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val diff = currentTimeMillis - lastFrameAdquired
                    val configuration = configModule
                    if (configuration != null) {
                        val diffInter = (configuration.gpsTimeout * 1000).toLong()
                        if (diff > diffInter) {
                            NUM_TIME_OUTS++
                            addFrame(lastLocation, 0.0, DSEvents.EVENT_TYPE_TIMEOUT.value)
                            checkTimeOuts(diffInter)
                        } else
                            checkTimeOuts(TIME_OUT_DALAY)
                    }

                }
            })
        }
    }

    /**
     * Below 1 m/s it writes a DETENTION frame, but not if the previous event was already
     * DETENTION, so a long stop yields one frame. At higher speed it writes a POSITION frame.
     */
    private fun createEventPositionOrDetection(currentLocation: Location, velocity: Float, milliNow: Long) {
        if (currentLocation.speed < 1) { // m/s
            if( lastEventAdquired == null || lastEventAdquired!!.type != DSEvents.EVENT_TYPE_DETENTION.value)
                addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_DETENTION.value)
        } else {
            addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_POSITION.value)
        }
        // The timeout clock is reset even when a repeated stop frame was suppressed. A vehicle
        // that stands still therefore does not trigger timeouts.
        lastFrameAdquired = milliNow
    }

    /**
     * Fixes with accuracy at or above maxGpsError are dropped entirely; they update neither
     * lastLocation nor the distance. Velocity is computed against the previous accepted fix, so
     * lastLocation must only be replaced at the end of this method.
     */
    private fun logicLocation(currentLocation: Location) {
        val milliNow = System.currentTimeMillis()

        if (configModule != null && currentLocation.accuracy < configModule!!.maxGpsError) {

            var velocity = getVelocity(lastLocation, currentLocation)
            var currentSpeed = currentLocation.speed.toInt()

            // When checkVelocity flags the change, both ends are recorded: the previous fix as
            // ESPECIAL_LASTLOCATION and the current fix as ESPECIAL.
            if (checkVelocity(velocity, currentSpeed, configModule?.sensors?.accelerationVelocity, configModule?.sensors?.decelerationVelocity)) {
                if (lastLocation != null) addFrame(lastLocation!!, velocity.toDouble(), DSEvents.EVENT_TYPE_ESPECIAL_LASTLOCATION.value)
                addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_ESPECIAL.value)
            }

            val rightNow = Calendar.getInstance().get(Calendar.SECOND)
            val positionFormat: DateFormat = SimpleDateFormat("ss")
            val date = Date(currentLocation.time)
            val positionDate = positionFormat.format(date)
            val positionDateInteger = Integer.parseInt(positionDate)
            // At a GPS rate of 1, the frame decision uses the seconds field of the fix time. With
            // frame_Rate 5, a fix at second 35 gives a position or stop frame, while second 37
            // only checks the speed thresholds. At other rates, a frame is written once more than
            // frame_Rate seconds have passed since the last one.
            if (batteryConfig?.gPSPPS_Rate == 1) {
                if (positionDateInteger % batteryConfig!!.frame_Rate == 0)
                    createEventPositionOrDetection(currentLocation, velocity, milliNow)
                else
                    createEventsVelocity(currentLocation, velocity)
            } else if (batteryConfig != null && milliNow - lastFrameAdquired > batteryConfig!!.frame_Rate * 1000) {
                createEventPositionOrDetection(currentLocation, velocity, milliNow)
            } else
                createEventsVelocity(currentLocation, velocity)

            // Distance grows only between two accepted fixes while moving. Each step's metre count
            // is truncated to an int, so steps under 1 m add nothing.
            if(lastLocation != null && currentLocation.speed != 0f) {
                var finalDistance = FloatArray(1)
                Location.distanceBetween(lastLocation!!.latitude, lastLocation!!.longitude, currentLocation.latitude, currentLocation.longitude, finalDistance)
                DISTANCE += finalDistance[0].toInt()
            }
            lastLocation = currentLocation

            wrapperLocation()
            saveDataTrip()
        }
    }

    /**
     * Compares the previous and current speed in m/s against two fixed crossings. The branches are
     * exclusive and checked in order. A jump from 10 to 40 m/s therefore records only the urban
     * up-crossing.
     */
    private fun createEventsVelocity(currentLocation : Location, velocity: Float){
        if(lastLocation != null) {
            if (lastLocation!!.speed < 13.9 && currentLocation.speed > 13.9) {
                addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_URBAN_SPEED_UP_THRESHOLD.value)
                Log.d(TAG, "EVENT_TYPE_URBAN_SPEED_UP_THRESHOLD")
            } else if (lastLocation!!.speed > 13.9 && currentLocation.speed < 13.9) {
                addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_URBAN_SPEED_DOWN_THRESHOLD.value)
                Log.d(TAG, "EVENT_TYPE_URBAN_SPEED_DOWN_THRESHOLD")
            } else if (lastLocation!!.speed > 33.3 && currentLocation.speed < 33.3) {
                Log.d(TAG, "EVENT_TYPE_HIGHWAY_SPEED_DOWN_THRESHOLD")
                addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_HIGHWAY_SPEED_DOWN_THRESHOLD.value)
            } else if (lastLocation!!.speed < 33.3 && currentLocation.speed > 33.3) {
                addFrame(currentLocation, velocity.toDouble(), DSEvents.EVENT_TYPE_HIGHWAY_SPEED_UP_THRESHOLD.value)
                Log.d(TAG, "EVENT_TYPE_HIGHWAY_SPEED_UP_THRESHOLD")
            } else {
                Log.d(TAG, "NOTHING EVENT_TYPE")
            }
        }
    }

    /**
     * The start position is taken once per trip and persisted, and it is restored on resume. The
     * stop position follows every fix but is persisted only when the trip is paused.
     */
    private fun wrapperLocation() {
        if (lastLocation != null) {
            if (startPosition == null) {
                startPosition = DSLocation(lastLocation?.latitude.toString(), lastLocation?.longitude.toString())
                PrefsManager.set(prefs, "START_LOCATION_LAT_POSITION", startPosition?.latitute)
                PrefsManager.set(prefs, "START_LOCATION_LON_POSITION", startPosition?.longitude)
            }
            stopPosition = DSLocation(lastLocation?.latitude.toString(), lastLocation?.longitude.toString())

        }
    }

    /**
     * The interval is in seconds, with 1000 used when it is null. initService first waits 15 s;
     * after that, the runnable re-posts itself every second.
     */
    private fun randomLocation(interval : Int?) {
        Log.i(TAG, "randomLocation")
        randomHandler.postDelayed(randomLocationRunable, (interval?: 1000) * 1000L)
    }

    //---------------------------------------------------RESULT ACK---------------------------------------------------//
    override fun resultACK(result: Outcome, data : String) {
        // Handling runs on the main looper, so the shared id list and isSending are changed on the
        // same thread as the report loop that posts from it.
        Handler(mContext.mainLooper).post {
            Log.i(TAG, "resultACK")
            if (result is Outcome.Success) {
                Log.i(TAG, "Success")
                // Rows are marked starting at POSITION_UPDATE, using the count and ids kept by
                // prepareFrame. The start position then advances by that count, for example from 1
                // to 21 after 20 rows.
                dbHelper.changeEventStatus(POSITION_UPDATE, eventsReaded, arrayIDs);
                cleaDataArrays();

                POSITION_UPDATE += eventsReaded
                Log.i(TAG, "INCREMENT POSITION_UPDATE--> " + POSITION_UPDATE)
                isSending = false

            } else if (result is Outcome.Error) {
                Log.i(TAG, "Error")
                cleaDataArrays();
                isSending = false
            }

            if (needStopService) stopService()

        }
    }
    //---------------------------------------------------RESULT ACK FIN---------------------------------------------------//

    private fun prepareXYZ(rotationVector: FloatArray) {
        //--------------------------------ROLL-PITCH-AZIMUTH
        var rotationMatrix = FloatArray(9)
        // The rotation vector becomes a matrix, which is remapped with the world Z axis as the
        // device's Y axis and then read as azimuth, pitch and roll in radians.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
        var remappedRotationMatrix = FloatArray(9)
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,SensorManager.AXIS_Z, remappedRotationMatrix);
        val orientationVector       = FloatArray(3)
        SensorManager.getOrientation(remappedRotationMatrix, orientationVector);
        azimuth = orientationVector[0] * RADS_TO_DEGS;   //z
        pitch   = orientationVector[1] * RADS_TO_DEGS; //x
        roll    = orientationVector[2] * RADS_TO_DEGS; //y

        var msg = String.format("%.2f", azimuth)
        Log.d("MOTION ROTATION AZIMUTH !!!!!!!!", msg);
    }

    /**
     * Caches each sensor's latest values. The rotation vector immediately updates azimuth, pitch
     * and roll, which later go into every acceleration summary.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if(event == null) return
        when(event!!.sensor.type){
            Sensor.TYPE_ACCELEROMETER ->{
                lastAccelerometerEvent = event
                accelerometervalues = event.values.clone() //gravity
            }
            Sensor.TYPE_ROTATION_VECTOR -> {
                prepareXYZ(event!!.values);
                lastOrentationEvent = event;
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                geomagneticmatrix = event.values.clone() //magnet
            }
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                linearaccelerationvalues = event.values.clone() //acc
            }
        }

        // The block runs only when all three readings are present. getRotationMatrix is recomputed
        // at most once every 3000 ms, and in between the last matrix and its success flag are
        // reused.
        if (geomagneticmatrix != null && accelerometervalues != null && linearaccelerationvalues != null) {
            val now = System.currentTimeMillis()
            if (now - lastMatrixDate > 3000) {
                rotationMatrixReady = SensorManager.getRotationMatrix(matrixR, matrixI, accelerometervalues, geomagneticmatrix )
                lastMatrixDate = now
            }
            if (rotationMatrixReady) {
                if(lastLocation != null){
                    val x = linearaccelerationvalues!![0].toDouble()
                    val y = linearaccelerationvalues!![1].toDouble()
                    val z = linearaccelerationvalues!![2].toDouble()
                    // This multiplies the rotation matrix by the device-frame linear acceleration,
                    // which yields acceleration in world axes. zAccel is therefore the vertical
                    // component.
                    val rX = doubleArrayOf(x * matrixR[0], x * matrixR[3], x * matrixR[6])
                    val rY = doubleArrayOf(y * matrixR[1], y * matrixR[4], y * matrixR[7])
                    val rZ = doubleArrayOf(z * matrixR[2], z * matrixR[5], z * matrixR[8])
                    val xAccel: Double = rX[0] + rY[0] + rZ[0]
                    val yAccel: Double = rX[1] + rY[1] + rZ[1]
                    val zAccel: Double = rX[2] + rY[2] + rZ[2]

                    //Topes
                    if (speedBumpsConfig != null && speedBumpsConfig!!.log) {
                        // Bump detection applies only above the configured minimum speed. A frame
                        // is written when the vertical value starts to fall after rising above the
                        // threshold. For example, with threshold 3, readings of 2, 3.5 and then
                        // 3.2 fire at 3.2.
                        if (lastLocation != null && lastLocation!!.speed > speedBumpsConfig!!.minSpeedThreshold) {
                            if (zAccel < lastBumpAcceleration
                                && lastBumpAcceleration > speedBumpsConfig!!.accelerationThresholdMs2) {
                                    addFrame(lastLocation!!, 0.0, DSEvents.EVENT_TYPE_VERTICAL_ACCELERATION.value)
                                    lastBumpAcceleration = 0.0
                            }
                            else {
                                lastBumpAcceleration = zAccel
                            }
                        }
                    }

                    //Giros
                    if (latAccConfig != null && latAccConfig!!.log) {
                        // The horizontal components are mixed through entries of the inclination
                        // matrix and projected onto the GPS bearing, converted to radians, to get
                        // one lateral value.
                        val xAccelGiro: Double = matrixI[4] * xAccel + matrixI[5] * yAccel
                        val yAccelGiro: Double = matrixI[7] * xAccel + matrixI[8] * yAccel
                        val heading = Math.toRadians(lastLocation?.bearing!!.toDouble())
                        var correctedLateralAcceleration = xAccelGiro * sin(heading) + yAccelGiro * cos(heading)

                        //veloccidad necesaria
                        if( lastLocation!!.speed > latAccConfig!!.minSpeedThreshold){
                            // A frame fires on a turning point beyond the threshold in either
                            // direction. That means a drop after a peak above the threshold, or a
                            // rise after a dip below the negative threshold. For example, with
                            // threshold 2, readings of -2.5 and then -1.8 fire.
                            if( (correctedLateralAcceleration < lastLateralAcceleration && lastLateralAcceleration > latAccConfig!!.accelerationThresholdMs2) ||
                                ((correctedLateralAcceleration > lastLateralAcceleration && lastLateralAcceleration < latAccConfig!!.accelerationThresholdMs2*-1))  ){
                                    addFrame(lastLocation!!, 0.0, DSEvents.EVENT_TYPE_LATERAL_ACCELERATION.value)
                                    lastLateralAcceleration = 0.0
                            }
                            else {
                                lastLateralAcceleration = correctedLateralAcceleration
                            }
                        }

                    }
                }
            }

            //Reset
            accelerometervalues = null
            // Clearing all three forces a fresh reading from every sensor before the next combined
            // computation.
            geomagneticmatrix = null
            linearaccelerationvalues = null;
        }
    }

    /**
     * Accuracy changes are ignored; readings are used whatever their reported accuracy.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

}
