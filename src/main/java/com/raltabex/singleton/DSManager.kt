package com.raltabex.singleton

import android.app.Service
import android.bluetooth.BluetoothDevice as AndroidBluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ResultReceiver
import android.util.Log

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.telravio.dscore.interfaces.signal.DSSignalManagerInterface
import com.telravio.dscore.managers.DSCoreManager
import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dsnetworking.enums.DSErrors
import com.raltabex.DSUserSession
import com.raltabex.conexions.DSNetwork
import com.raltabex.enums.DSHandleType
import com.raltabex.enums.DSInternalMotionActivities
import com.raltabex.enums.DSMotionEvents
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSRegionEvents
import com.raltabex.enums.DSTypeMotion
import com.raltabex.enums.DSTypeOptimizedDevice
import com.raltabex.enums.DSTypeTrip
import com.raltabex.enums.DSUrlType
import com.raltabex.enums.DSValidateApkEnterprise
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.enums.TripLauncherMode
import com.raltabex.extensions.isConnected
import com.raltabex.interfaces.DSBtManagerInterface
import com.raltabex.interfaces.DSRegionManagerInterface
import com.raltabex.interfaces.DSSignalInterface
import com.raltabex.interfaces.ManagerInterface
import com.raltabex.interfaces.MotionManagerInterface
import com.raltabex.models.BluetoothDevice
import com.raltabex.models.DSLocation
import com.raltabex.models.TrackingStatus
import com.raltabex.receiver.ConnectivityReceiverInterface
import com.raltabex.receiver.DSConnectivityReceiver
import com.raltabex.receiver.MotionBroadcastReceiver
import com.raltabex.receiver.MotionDetectedActivitiesBroadcastReceiver
import com.raltabex.receiver.ProcessReceiver
import com.raltabex.reminder.model.Reminder
import com.raltabex.reminder.repository.ReminderFactory
import com.raltabex.reminder.service.GeofenceTransitionsBroadcastReceiver
import com.raltabex.services.DSForzeSendDataService
import com.raltabex.services.DSMotionService
import com.raltabex.services.DSRecordingTripService
import com.raltabex.singleton.location.LocationFactory
import com.raltabex.singleton.services.ForceUploadataRepositoryFactory
import com.raltabex.singleton.services.RecordingRepositoryFactory
import com.raltabex.storage.PrefsManager
import com.raltabex.storage.UsersDBHelper
import com.raltabex.utils.LOCATION_SIMULATES
import com.raltabex.utils.checkBtPermissions
import com.raltabex.utils.addBluetoothDeviceMacBeacon
import com.raltabex.utils.addBluetoothDeviceMacNotBeacon
import com.raltabex.utils.removeBluetoothDeviceMacBeacon
import com.raltabex.utils.removeBluetoothDeviceMacNotBeacon
import com.raltabex.utils.getTripLauncherBluetoothDevicesBeacons
import com.raltabex.utils.getBtPairedDevices
import com.raltabex.utils.getBluetoothDeviceMacListNotBeacon
import com.raltabex.utils.checkTypeOptimized
import com.raltabex.utils.getMeURL
import com.raltabex.utils.configureLogic
import com.raltabex.utils.Notifications
import com.raltabex.utils.ValidateLocation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so getInstance is the only way to get an instance. The class
 * implements the motion, handler, connectivity, Bluetooth and region callback interfaces so that
 * receivers and services can report straight back to the one shared object.
 */
class DSManager private constructor(context: Context): MotionManagerInterface, Handler.Callback, ConnectivityReceiverInterface, DSBtManagerInterface, DSRegionManagerInterface{
    /**
     * Assigned only in setSignal, before the core adapter that forwards to it is registered, so
     * the adapter never reads it unset.
     */
    private lateinit var listenerSignal: DSSignalInterface
    private val TAG = "TAG.Tracker.DSManager"
    /**
     * Holds the context from the first getInstance call for the life of the process; later calls
     * with other contexts do not replace it.
     */
    val mContext = context
    /**
     * Assigned inside the coroutine that configure launches, so core, setSignal and getUserSession
     * throw UninitializedPropertyAccessException if they run before that coroutine has reached
     * this assignment.
     */
    internal lateinit var coreManager : DSCoreManager
    /**
     * Shared helper for the location-permission and GPS checks and for the dialogs that ask the
     * user for them.
     */
    private val validateLocation = ValidateLocation()
    //MOTION MANAGER
    private var lastResultEvent : DSMotionEvents? = null


    companion object {
        /**
         * Volatile, so a thread that reads the instance without taking the lock still sees a fully
         * published reference.
         */
        @Volatile private var instance: DSManager? = null
        /**
         * Shared through the companion, so one listener serves the whole process; while it is
         * null, service messages are dropped and isAlive returns false.
         */
        internal var listener : ManagerInterface? = null
        /**
         * Set only by startMotion, and only when motion permission is granted; setMotionStart
         * treats null as "never created".
         */
        internal var motionManager: MotionManager? = null
        /**
         * Set by stopService when it stops a running recording, then passed to forceSendData after
         * the DS_STOP_TRIP message arrives; if a trip ends another way, the previous value, or 0,
         * is sent.
         */
        private var numEvents : Int = 0

        /**
         * Set by getInstance before the instance is published; when it is null, setters report
         * DS_UNHANDLED_ERROR and getters fall back to their defaults.
         */
        private var prefs: SharedPreferences? = null

        /**
         * Replaced on every forceSendData call with a main-looper handler whose callback is this
         * instance, so upload-service messages reach handleMessage.
         */
        private var handlerForceSendDataService: Handler? = null
        /**
         * At most one ProcessReceiver is registered at a time, because setListener unregisters the
         * old one before it registers a new one.
         */
        private var notifyReceiver: ProcessReceiver? = null
        private var securityManager: EncryptedManager = EncryptedManager
        /**
         * Created by setListener and given to RecordingRepositoryFactory, so recording messages
         * come back through handleMessage on the main thread.
         */
        private var handlerRecordingService: Handler? = null

        /**
         * Starts as NONE and decides the upload path: VALIDATE uploads as soon as a trip stops,
         * NONE re-runs configureLogic before checking pending data, and NOT_VALIDATE only reports
         * the wrong-key error.
         */
        @JvmField internal var VALID_APK_ENTERPRISE = DSValidateApkEnterprise.NONE;

        /**
         * Reset to DS_MANUAL_TRIP on every DS_STOP_TRIP; startingService switches it to an
         * automatic type according to TYPE_MOTION just before it calls start.
         */
        @JvmField internal var TYPE_TRIP = DSTypeTrip.DS_MANUAL_TRIP

        @JvmField internal var TYPE_MOTION = DSTypeMotion.DS_NONE

        /**
         * Created once with the first context; addRegion and its helpers reach the repository
         * through the static ReminderFactory.getRepository instead.
         */
        private var regionFactory: ReminderFactory? = null
        /**
         * Last IN_VEHICLE confidence; a STILL reading stops recording only when this is at most
         * 50, and it stays null until the first vehicle reading arrives.
         */
        private var lastVehiclePercentage: Int? = null
        /**
         * Start paths keep only the first 250 characters of the note, so a 300-character pmd is
         * stored as 250 characters, and a null pmd is stored as null.
         */
        private const val PMD_MAX_CHAR: Int = 250

        /**
         * The first call sets prefs, builds the instance, starts the encrypted manager and creates
         * the region factory, all under the class lock; any later call returns that same instance
         * and ignores its context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DSManager {
            Log.d("DSManager", "getInstance")
            if (instance == null) {
                synchronized(this){
                    if(instance == null) {
                        Log.d("DSManager", "getInstance NOT NULL")
                        // Prefs are set before the instance is assigned, so any caller that gets
                        // the instance also finds prefs in place.
                        setPrefs(PrefsManager.customPrefs(context))
                        instance = DSManager(context)
                        securityManager.startManager(context)
                        regionFactory = ReminderFactory.getInstance(context)
                    }
                }
            }
            // The block above has just assigned the instance if it was null, so the non-null
            // assertion holds here.
            return instance!!
        }

        fun getPrefs(): SharedPreferences? {
            return prefs
        }

        /**
         * Replacing prefs affects every instance method at once, since they all read this
         * companion field.
         */
        fun setPrefs(prefs: SharedPreferences?) {
            this.prefs = prefs
        }

        /**
         * These accessors read and write the same companion fields the instance methods use, so a
         * change applies to the whole process.
         */
        internal fun getVALID_APK_ENTERPRISE(): DSValidateApkEnterprise {
            return VALID_APK_ENTERPRISE
        }

        internal fun setVALID_APK_ENTERPRISE(VALID_APK_ENTERPRISE: DSValidateApkEnterprise) {
            this.VALID_APK_ENTERPRISE = VALID_APK_ENTERPRISE
        }

        internal fun getTYPE_TRIP(): DSTypeTrip {
            return TYPE_TRIP
        }

        internal fun setTYPE_TRIP(TYPE_TRIP: DSTypeTrip) {
            this.TYPE_TRIP = TYPE_TRIP
        }

        internal fun getTYPE_MOTION(): DSTypeMotion {
            return TYPE_MOTION
        }

        internal fun setTYPE_MOTION(TYPE_MOTION: DSTypeMotion) {
            this.TYPE_MOTION = TYPE_MOTION
        }


    }



    /**
     * ISPRO defaults to true when the key is missing or prefs is null, so the simulator flag
     * changes only after ISPRO has been stored as false; otherwise LOCATION_SIMULATES keeps its
     * value and DS_UNHANDLED_ERROR is returned.
     */
    fun setSimulator(active: Boolean, completion: (Outcome) -> Unit) {
        val IS_PRO = prefs?.getBoolean("ISPRO", true) ?: true
        if(!IS_PRO){
            LOCATION_SIMULATES = active
            completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
        } else {
            completion(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
        }
    }


    fun checkMotionPermission():Boolean{
        return com.raltabex.utils.checkMotionPermission(mContext)
    }


    fun checkAvailableLocation():Boolean{
        return validateLocation.checkAvailableLocation(mContext)
    }

    fun checkAvailableGPS(): Boolean{
        return validateLocation.checkAvailableGPS(mContext)
    }

    /**
     * Only OFF counts as success, and each other optimisation state maps to its own error; the
     * when has no else, so adding a DSTypeOptimizedDevice value stops this from compiling until
     * that value is mapped.
     */
    fun checkOptimizedDevice():Outcome{
        var internalResult = checkTypeOptimized(mContext)
        return when(internalResult){
            DSTypeOptimizedDevice.OFF -> Outcome.Success(DSNotification.DS_NOTIFICATION_OK)
            DSTypeOptimizedDevice.POWER_SAVE  -> Outcome.Error(Errors.DS_POWER_SAVE)
            DSTypeOptimizedDevice.BATTERY_OPTIMIZED   ->Outcome.Error(Errors.DS_BATTERY_OPTIMIZED )
            DSTypeOptimizedDevice.POWER_SAVE_AND_BATTERY_OPTIMIZED  -> Outcome.Error(Errors.DS_POWER_SAVE_AND_BATTERY_OPTIMIZED)
            DSTypeOptimizedDevice.BACKGROUND_ACTIVITY  -> Outcome.Error(Errors.DS_BACKGROUND_ACTIVITY_OPTIMIZED )
            DSTypeOptimizedDevice.POWER_SAVE_AND_BATTERY_OPTIMIZED_AND_BACKGROUND_ACTIVITY  -> Outcome.Error(Errors.DS_POWER_SAVE_AND_BATTERY_AND_BACKGROUND_OPTIMIZED)
        }
    }

    /**
     * Stores the enum ordinal under TLM, so reordering TripLauncherMode changes what stored values
     * mean; nothing is stored when prefs is null.
     */
    fun setLauncherMode(tlm: TripLauncherMode){
        prefs?.let {
            PrefsManager.set(it, "TLM", tlm.ordinal)
        }
    }

    /**
     * When disabling, a live motion service is stopped first; otherwise the in-process
     * MotionManager is stopped, and a null manager ends in DS_MOTION_NOT_CREATED. When enabling,
     * motion permission is checked first; with isForegroundService the completion waits for the
     * service's result, and without it startMotion runs and success is reported at once.
     */
    @JvmOverloads
    fun setMotionStart(enable: Boolean, isForegroundService: Boolean=false, completion: (Outcome) -> Unit) {
        if(!enable){
            if(isMotionServiceAlive()){
                Log.i("TAG.MotionManager.DSMANAGER", "stopForegroundMotionService")
                stopForegroundMotionService()
                completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
            }else{
                 // With a null manager, motionManager?.isRunning() is null, and null == false is
                 // false, so a missing manager falls through to the else branch and yields
                 // DS_MOTION_NOT_CREATED.
                 if (motionManager?.isRunning() == false) {
                    Log.i("TAG.MotionManager.DSMANAGER", "DS_MOTION_NOT_RUNNING")
                     completion(Outcome.Error(Errors.DS_MOTION_NOT_RUNNING))
                } else {
                    motionManager?.let { mm ->
                        Log.i("TAG.MotionManager.DSMANAGER", "stopMotion")
                        mm.stopMotion(completion)
                    } ?: run {
                         completion(Outcome.Error(Errors.DS_MOTION_NOT_CREATED))
                    }
                }
            }
        }else{
            if (!com.raltabex.utils.checkMotionPermission(mContext)) {
                 completion(Outcome.Error(Errors.DS_MOTION_PERMISSION_ERROR))
            } else {
                // A running motion service or a running MotionManager means motion is already
                // active, so nothing new is started.
                if (isMotionServiceAlive() || (motionManager != null && motionManager?.isRunning() == true)) {
                    Log.i("TAG.MotionManager.DSMANAGER ELSE", "DS_MOTION_NOT_RUNNING")
                     completion(Outcome.Error(Errors.DS_MOTION_NOT_RUNNING))
                } else {
                    if (isForegroundService) {
                        Log.i("TAG.MotionManager.DSMANAGER ELSE", "isForegroundService")
                        // The receiver is bound to the main looper, so the completion runs on the
                        // main thread whatever result code the service sends.
                        val handler = Handler(Looper.getMainLooper())
                        val resultReceiver = object : ResultReceiver(handler) {
                            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                                completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
                            }
                        }
                        startForegroundMotionService(resultReceiver)
                    } else {
                        Log.i("TAG.MotionManager.DSMANAGER ELSE", "startMotion")
                        startMotion(mContext)
                        completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
                    }
                }
            }
        }
    }


    /**
     * Posting with a zero delay runs the completion on the main thread after the current message,
     * even when the caller is on a network or coroutine thread.
     */
    internal fun sendCompletion(error: Outcome, completion: (Outcome) -> Unit) {
        Handler(mContext.mainLooper).postDelayed({
            completion(error)
        }, 0)
    }

    fun getMotionManager(): MotionManager? {
        return motionManager
    }


    /**
     * Builds a JSON body from the stored VALID_APK_ENTERPRISE string and the language tag, posts
     * it, and stores Data.UserId from the reply as USERID; any failure to build, send or parse
     * ends in DS_UNHANDLED_ERROR, delivered on the main thread.
     */
    fun getAnonymousUser(completion: (Outcome) -> Unit){
        try{
            val jsonData = JSONObject()
            jsonData.put("ApkKey", prefs?.getString("VALID_APK_ENTERPRISE", "") ?: "")
            jsonData.put("Language", getLanguageStringFromCode())
            // The endpoint depends on ISPRO, which defaults to true when it is missing.
            val URL = getMeURL(DSUrlType.CREATE_ANONIMOUS_URL, prefs?.getBoolean("ISPRO", true) ?: true)
            val json = jsonData.toString()
            DSNetwork.postHttp(URL, json) { result ->
                try {
                    // A reply that is not a JSONObject, or that lacks Data or UserId, throws here
                    // and is turned into DS_UNHANDLED_ERROR by the catch below.
                    val user = (result as JSONObject).getJSONObject("Data").getString("UserId")
                    // This local prefs shadows the companion field but reads the same value
                    // through getPrefs.
                    val prefs = getPrefs()
                    if (prefs==null) {
                        sendCompletion(Outcome.Error(Errors.DS_UNHANDLED_ERROR), completion)
                    } else {
                        PrefsManager.set(prefs, "USERID", user)
                        sendCompletion(Outcome.Success(user), completion)
                    }
                } catch (e: Exception) {
                    sendCompletion(Outcome.Error(Errors.DS_UNHANDLED_ERROR), completion)
                }
            }
        } catch (e:Exception) {
            sendCompletion(Outcome.Error(Errors.DS_UNHANDLED_ERROR), completion)
        }
    }


    /**
     * Rejects empty, whitespace-only and "-1" ids; for example "  " gives DS_EMPTY_PARAM_ERROR. An
     * accepted id goes under USERID, which the start paths require to be non-blank.
     */
    fun setUserID(userID: String, completion: (Outcome) -> Unit) {
        if (userID.isBlank() || userID.isEmpty() || userID == "-1") {
            completion(Outcome.Error(Errors.DS_EMPTY_PARAM_ERROR))
        } else if (userID != "-1") {
            prefs?.let {
                PrefsManager.set(it, "USERID", userID)
                completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
            } ?: run {
                completion(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
            }
        }
    }


    /**
     * Bluetooth permission is required even to turn automatic start off; without it the flag stays
     * unchanged and DS_BT_PERMISSION_ERROR is returned.
     */
    fun setAutomaticStart(enable: Boolean, completion: (Outcome) -> Unit) {
        if(!checkBtPermissions(mContext)){
            completion(Outcome.Error(Errors.DS_BT_PERMISSION_ERROR))
        }else{
            prefs?.let {
                PrefsManager.set(it, "AUTOMATIC_START", enable)
                completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
            } ?: run {
                completion(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
            }
        }
    }

    fun getAutomaticStart(): Boolean {
        return prefs?.getBoolean("AUTOMATIC_START", false)?:false
    }

    /**
     * Only stores the flag; when prefs is null the completion gets DS_UNHANDLED_ERROR.
     */
    fun setModeOnline(enable: Boolean, completion: (Outcome) -> Unit) {
        prefs?.let {
            PrefsManager.set(it, "MODE_ONLINE", enable)
            completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
        } ?: run {
            completion(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
        }
    }

    fun getModeOnline(): Boolean {
        return prefs?.getBoolean("MODE_ONLINE", false)?:false
    }

    /**
     * Returns at once, because all the work runs in a GlobalScope coroutine. The core manager is
     * created before anything else; the package name, the APK_ENTERPRISE_FAT key and the ASK_PERMS
     * flag are then stored for later start and upload paths. The completion receives
     * configureLogic's own result on the main thread.
     */
    @JvmOverloads
    fun configure(apkID:String, checkPendingData: Boolean=true, doRequestPermissions:Boolean=false, completion : (Outcome) -> Unit){
        GlobalScope.launch {
            // coreManager becomes usable only from this point, which is why core, setSignal and
            // getUserSession depend on configure having run.
            coreManager = DSCoreManager.inicialize(mContext)
            coreManager.configure(apkID)
            setPackageApp(mContext.packageName) { }
            // The permission job is cancelled and then enqueued again, so its 15-minute period
            // restarts with each configure call.
            WorkManager.getInstance().cancelUniqueWork("PERMISSION_WORKMANAGER")
            startPermissionWork()
            prefs?.let {
                // validateApkAndSend and both start paths read this key whenever the validation
                // state is still NONE.
                PrefsManager.set(it, "APK_ENTERPRISE_FAT", apkID)
            }
            prefs?.let {
                // startOrRestartLogic reads this flag to decide between failing at once and asking
                // the user for GPS or location permission.
                PrefsManager.set(it, "ASK_PERMS", doRequestPermissions)
            }
            configureLogic(mContext, apkID) { result ->
                if (result is Outcome.Success && checkPendingData)  {
                    // The qualifier selects the method, because the Boolean parameter has the same
                    // name; pending data is checked only after a successful configuration.
                    this@DSManager.checkPendingData(false)
                }
                sendCompletion(result, completion)
            }
        }
    }

    private fun setApkEnterprise(apkID:String, completion : (Outcome) -> Unit){
        if(apkID.isBlank()){
            completion(Outcome.Error(Errors.DS_EMPTY_PARAM_ERROR))
        } else {
            prefs?.let {
                PrefsManager.set(it, "APK_ENTERPRISE", apkID)
                completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
            } ?: run {
                completion(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
            }
        }
    }

    /**
     * iBeacon devices go to the beacon list and every other type goes to the non-beacon list;
     * removeBluetoothDeviceMac routes devices the same way, so an entry is removed from the list
     * it was added to.
     */
    fun addBluetoothDeviceMac(bluetoothDevice : BluetoothDevice){
        if (bluetoothDevice.typeBeacon == BluetoothDevice.BluetoothDeviceType.ProtocolIBeacon){
            addBluetoothDeviceMacBeacon(bluetoothDevice, prefs);
        }else{
            addBluetoothDeviceMacNotBeacon(bluetoothDevice, "1", prefs);
        }

    }

    fun removeBluetoothDeviceMac(bluetoothDevice : BluetoothDevice){
        if (bluetoothDevice.typeBeacon == BluetoothDevice.BluetoothDeviceType.ProtocolIBeacon){
            removeBluetoothDeviceMacBeacon(bluetoothDevice, prefs);
        }else{
            removeBluetoothDeviceMacNotBeacon(bluetoothDevice, prefs);
        }
    }

    /**
     * Returns an empty list when Bluetooth permission is missing; otherwise stored beacons come
     * first, then paired devices, and duplicates are not removed.
     */
    fun getTripLauncherBluetoothDevices(): List<BluetoothDevice>{
        val btlist = ArrayList<BluetoothDevice>()
        if(checkBtPermissions(mContext)){
            val btListSMart: List<BluetoothDevice> = getTripLauncherBluetoothDevicesBeacons(prefs)?: listOf()
            val btListPaired = getBtPairedDevices()
            btlist.addAll(btListSMart)
            btlist.addAll(btListPaired)
        }
        return btlist
    }

    /**
     * Unlike getTripLauncherBluetoothDevices, this does no permission check and combines the
     * stored beacon list with the stored non-beacon list.
     */
    fun getBluetoothDeviceMacList(): List<BluetoothDevice>{
        val btlist = ArrayList<BluetoothDevice>()
        val btListSMart: List<BluetoothDevice> = getBluetoothDeviceMacListBeacons()?: listOf()
        val btListPaired = getBluetoothDeviceMacListNotBeacon(prefs)
        btlist.addAll(btListSMart)
        btlist.addAll(btListPaired)
        return btlist
    }

    fun getBluetoothDeviceMacListBeacons(): List<BluetoothDevice>?{
        return com.raltabex.utils.getBluetoothDeviceMacListBeacons(prefs)
    }

    fun getListener(): ManagerInterface? {
        return listener
    }

    /**
     * Points the static listener fields of the connectivity, motion, activity and geofence
     * receivers at this instance, so their callbacks run the methods below. It also gives the
     * recording repository a main-looper handler for trip messages and registers a ProcessReceiver
     * for the MODE_DEFINED broadcast that forwards to the new listener.
     */
    fun setListener(mListener: ManagerInterface) {
        listener = mListener
        DSConnectivityReceiver.connectivityReceiverListener = this
        MotionBroadcastReceiver.motionBroadcastReceiverReceiverListener = this
        MotionDetectedActivitiesBroadcastReceiver.motionBroadcastReceiverReceiverListener = this
        GeofenceTransitionsBroadcastReceiver.geofenceBroadcastReceiverReceiverListener = this
        handlerRecordingService = Handler(mContext.mainLooper, this)
        // The handler was assigned on the line above, so the non-null assertion holds.
        RecordingRepositoryFactory.handlerTripNotification = handlerRecordingService!!
        // Unregistering the previous receiver keeps repeated setListener calls from leaving
        // several receivers registered, each forwarding to an old listener.
        notifyReceiver?.let {
            mContext.unregisterReceiver(it)
        }
        notifyReceiver = ProcessReceiver(listener)
        val filter = IntentFilter("com.raltabex.MODE_DEFINED")
        // On API 33 and later, RECEIVER_NOT_EXPORTED keeps the receiver limited to broadcasts sent
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) mContext.registerReceiver(notifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else mContext.registerReceiver(notifyReceiver, filter)
    }

    /**
     * Covers the foreground services; isRunningDecoupledActions asks the same question of the
     * repositories used without a service.
     */
    fun isRunningService(): Boolean {
        return (DSRecordingTripService.isRunning() || DSForzeSendDataService.isRunning())
    }

    fun isRunningDecoupledActions(): Boolean{
        return (RecordingRepositoryFactory.isRunning()|| ForceUploadataRepositoryFactory.isRunning())
    }

    fun isRunningDecoupledRecording(): Boolean{
        return (RecordingRepositoryFactory.isRunning())
    }

    fun isRunningDecoupledForceUpload(): Boolean{
        return (ForceUploadataRepositoryFactory.isRunning())
    }

    /**
     * Marks the upload as HTTP, starts it 500 ms later on the main thread, and stops the given
     * service once the upload reports back; with a null service nothing is stopped.
     */
    fun startManualUpload(service: Service?=null){
        ForceUploadataRepositoryFactory.isHttpWay = true
        startUploadLogic { service?.stopSelf() }
    }

    /**
     * Records through the repository directly, with forceStart true, instead of starting
     * DSRecordingTripService; results go only to the listener.
     */
    fun startDecoupledService(pmd: String? = null){
        startTripLogic(true, pmd)
    }

    fun pauseDecoupledService(){
        handlePauseTripLogic()
    }

    fun stopDecoupledService(){
        handleStopTripLogic()
    }

    /**
     * JvmOverloads gives Java callers start(), start(pmd) and start(pmd, completion); this is the
     * forced-start path, while reStartService uses the same logic without forcing.
     */
    @JvmOverloads fun start(pmd: String? = null, completion: ((Outcome) -> Unit)? = null) {
        startOrRestartLogic(true, pmd, completion)
    }

    /**
     * Reads the GENERATE_PAUSE flag; reStartService accepts a restart when it is true.
     */
    fun isPaused(): Boolean  {
        return prefs?.getBoolean("GENERATE_PAUSE", false)?:false
    }


    /**
     * True when TRIP_ID and LAST_TRIP_ID differ; for example TRIP_ID 7 and LAST_TRIP_ID 6 give
     * true, and both keys missing give 0 == 0, so false. A null prefs also gives false.
     */
    private fun isUnexpectedLastTrip(): Boolean{
        val pr = prefs ?: return false
        val trip = pr.getInt("TRIP_ID", 0)
        val lastTrip = pr.getInt("LAST_TRIP_ID", 0)
        return lastTrip != trip
    }


    /**
     * From API 26 the service has to be started as a foreground service, and the platform then
     * expects it to call startForeground promptly. The receiver travels in the intent so the
     * service can signal when it is up.
     */
    private fun startForegroundMotionService(resultReceiver: ResultReceiver) {
        val intent_ms = Intent(mContext, DSMotionService::class.java)
        intent_ms.putExtra("RESULT_RECEIVER", resultReceiver)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent_ms)
        } else {
            mContext.startService(intent_ms)
        }
    }

    private fun stopForegroundMotionService() {
        val intent_ms = Intent(mContext, DSMotionService::class.java)
        mContext.stopService(intent_ms)
    }

    /**
     * Only the result receiver, which may be null, is put in the intent under RESULT_RECEIVER;
     * from API 26 a foreground start is used.
     */
    private fun startRecordingTripService(pmd: String?=null, resultReceiver: ResultReceiver?=null){
        val intent = Intent(mContext, DSRecordingTripService::class.java)
        intent.putExtra("RESULT_RECEIVER", resultReceiver)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent)
        } else {
            mContext.startService(intent)
        }

    }

    /**
     * The repository reads FORZE_START, which startTripLogic sets before it posts this call.
     */
    private fun startRecordingTrip(pmd: String? = null){
        RecordingRepositoryFactory.getInstance(mContext).startRecording(DSRecordingTripService.FORZE_START, pmd)
    }

    private fun handlePauseTripLogic(){
        RecordingRepositoryFactory.getInstance(mContext).generatePauseEvent()
    }

    private fun handleStopTripLogic(){
        RecordingRepositoryFactory.getInstance(mContext).stopService(false)
    }

    /**
     * Whatever value the upload reports is wrapped in Outcome.Success before it reaches the
     * callback.
     */
    private fun startManualForceUploadDataService(mcallback: (Outcome) -> Unit) {
        ForceUploadataRepositoryFactory.getInstance(mContext).startUploadData { mcallback(Outcome.Success(it)) }
    }

    /**
     * Stops the upload service only when it reports itself running, so calling this while no
     * upload runs does nothing.
     */
    private fun stopForceSendDataService() {
        val mServiceIntent = Intent(mContext, DSForzeSendDataService::class.java)
        if (isForceSendDataServiceAlive()) {
            mContext.stopService(mServiceIntent)
        }
    }

    /**
     * When recording is alive, the receiver is stored on the service and the service is stopped,
     * so the completion gets DS_STOP_TRIP once the service reports back. When recording is not
     * alive, the completion, or the listener's startService callback when there is no completion,
     * gets DS_SERVICE_ALREADY_STOPPED_ERROR.
     */
    fun stopService(completion: ((Outcome) -> Unit)?=null){
        val handler = Handler(Looper.getMainLooper())
        val resultReceiver = object : ResultReceiver(handler) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                completion?.let {
                    sendCompletion(Outcome.Success(DSNotification.DS_STOP_TRIP), it)
                }
            }
        }
        val intent = Intent(mContext, DSRecordingTripService::class.java)
        if(isRecordingServiceAlive()){
            // This value is what forceSendData sends once the DS_STOP_TRIP message reaches
            // logicTelraVioService.
            numEvents = RecordingRepositoryFactory.POSITION_UPDATE
            DSRecordingTripService.stopResultReceiver = resultReceiver
            mContext.stopService(intent)
        }else{
            completion?.let {
                sendCompletion(Outcome.Error(Errors.DS_SERVICE_ALREADY_STOPPED_ERROR),it)
            } ?: run {
                listener?.startService(Outcome.Error(Errors.DS_SERVICE_ALREADY_STOPPED_ERROR))
            }
        }
    }

    /**
     * Sending a start intent to a service that is already running delivers the intent to that
     * service again, here carrying EXTRA_PAUSE; when nothing is recording, the listener gets
     * DS_SERVICE_NOT_PAUSED... rather DS_SERVICE_NOT_RUNNING.
     */
    fun pauseService() {
        if (!isRecordingServiceAlive()) {
            listener?.statusEventService(Outcome.Error(Errors.DS_SERVICE_NOT_RUNNING))
        } else {
            val mServiceIntent = Intent(mContext, DSRecordingTripService::class.java)
            mServiceIntent.putExtra(DSRecordingTripService.EXTRA_PAUSE, true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(mServiceIntent)
            } else {
                mContext.startService(mServiceIntent)
            }
        }
    }

    /**
     * Resumes only a paused trip or one whose TRIP_ID and LAST_TRIP_ID disagree; otherwise the
     * listener gets DS_SERVICE_NOT_PAUSED. The restart passes no note, so the stored PMD is
     * overwritten with null.
     */
    fun reStartService() {
        if (!isPaused() && !isUnexpectedLastTrip()) {
            listener?.statusEventService(Outcome.Error(Errors.DS_SERVICE_NOT_PAUSED))
        } else {
            startOrRestartLogic(false, null, null)
        }
    }

    /**
     * Builds a snapshot from the service and repository state. Missing start or stop positions
     * become DSLocation("","") so both fields are non-null, and the arguments follow
     * TrackingStatus's constructor order.
     */
    fun checkService(): TrackingStatus {
        val startLast = RecordingRepositoryFactory.startPosition ?: DSLocation("","")
        val stopLast = RecordingRepositoryFactory.stopPosition ?: DSLocation("","")
        val eventService = TrackingStatus(
            isRunningService(),
            isGpsEnabled(),
            getTimeService(),
            getdDistance(),
            checkConnectivity(),
            isServiceCreatedByBT(),
            getStrengthGPS(),
            getStartingService(),
            getTripID(),
            startLast,
            stopLast

        )
        return eventService
    }

    /**
     * Returns "" when no user is stored and null when prefs is null.
     */
    fun getCurrentClientUserId(): String?{
        return prefs?.getString("USERID", "")
    }

    /**
     * Starts an upload of internal backup data only when some is pending, the APK is VALIDATE,
     * neither recording nor upload service is running, and the device is connected; otherwise
     * nothing happens and nothing is reported.
     */
    internal fun checkPendingData(force: Boolean){
        Log.i(TAG, "checkPendingData")
        val backUpNotSendDataAmount = getBackupInternalAmount()
        if (backUpNotSendDataAmount > 0) {
            if (VALID_APK_ENTERPRISE == DSValidateApkEnterprise.VALIDATE && !DSRecordingTripService.isRunning() && !DSForzeSendDataService.isRunning()
                && mContext.isConnected()){
                DSForzeSendDataService.isHttpWay = true
                forceSendData(0)
            }
        }
    }

    /**
     * The direct check covers the VALIDATE case; validateApkAndSend adds the NONE case, where
     * configuration is retried before pending data is checked.
     */
    fun sendBackup(forceSendData: Boolean=false) {
        checkPendingData(forceSendData)
        validateApkAndSend(forceSendData)
    }

    /**
     * Becomes true once setListener has run.
     */
    internal fun isAlive(): Boolean {
        return listener != null
    }

    fun isForceSendDataServiceAlive(): Boolean {
        return DSForzeSendDataService.isRunning()
    }

    fun isRecordingServiceAlive(): Boolean{
        return DSRecordingTripService.isRunning()
    }

    fun isMotionServiceAlive(): Boolean{
        return DSMotionService.isRunning()
    }

    /**
     * A missing key reads as 0, which matches no branch and keeps "en-US"; a stored 2 gives
     * "es-ES" and 8 gives "es-CT". A null prefs gives 1, which is also "en-US", and any unlisted
     * code falls back to "en-US".
     */
    fun getLanguageStringFromCode(): String {
        val r = prefs?.getInt("LANGUAGE_CODE", 0) ?: 1
        var language = "en-US"
        when(r){
            1 -> {
                language = "en-US"
            }
            2 -> {
                language = "es-ES"
            }
            8 -> {
                language = "es-CT"
            }
        }
        return language
    }

    /**
     * Each call opens a new UsersDBHelper; this count depends on prefs, while
     * getBackupInternalAmount counts internal data without them.
     */
    fun getPendingDataAmount(): Long {
        return UsersDBHelper(mContext).getPendingData(prefs)
    }

    internal fun getBackupInternalAmount(): Long {
        return UsersDBHelper(mContext).getPendingInternalData()
    }

    fun setPackageApp(name: String, completion : (Outcome) -> Unit) {
        if(name.isBlank()){
            completion(Outcome.Error(Errors.DS_EMPTY_PARAM_ERROR))
        } else {
            prefs?.let {
                PrefsManager.set(it, "PACKAGE_NAME", name)
                completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
            }
        }
    }

    /**
     * These private readers take their values from the static fields of RecordingRepositoryFactory
     * and DSRecordingTripService, so they reflect whatever the current or last trip left there.
     */
    private fun getTimeService(): Long{
        return RecordingRepositoryFactory.getTimeService().toLong()
    }

    private fun getStartingService(): Long {
        return RecordingRepositoryFactory.TIME_SERVICE
    }

    private fun getdDistance(): Double{
        return RecordingRepositoryFactory.DISTANCE.toDouble()
    }

    /**
     * A trip counts as Bluetooth-started when the recording service holds a Bluetooth device.
     */
    private fun isServiceCreatedByBT(): Boolean {
        return DSRecordingTripService.btDevice != null
    }

    private fun checkConnectivity(): Boolean {
        return mContext.isConnected()
    }

    private fun getStrengthGPS(): Float {
        return RecordingRepositoryFactory.GPS_ACCURY
    }

    private fun getTripID(): Int {
        return prefs?.getInt("TRIP_ID", 0)?:0
    }

    /**
     * Asks the platform directly whether the GPS provider is on, separately from the
     * validateLocation checks used by the start paths.
     */
    private fun isGpsEnabled(): Boolean {
        val lm = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * All three periodic jobs share these constraints, so none runs without a network connection
     * or while the battery is low.
     */
    private fun createConstraints(): Constraints {
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()
    }

    /**
     * Fifteen minutes is the shortest period WorkManager accepts for periodic work; retries back
     * off linearly from 10 seconds.
     */
    private fun createWorkRequest(data: Data): PeriodicWorkRequest{
        return PeriodicWorkRequest.Builder(ServiceWorkerManager::class.java, 15, TimeUnit.MINUTES)
            .setInputData(data)
            .setConstraints(createConstraints())
            .setBackoffCriteria(BackoffPolicy.LINEAR,10000,TimeUnit.MILLISECONDS)
            .build()
    }

    private fun createWorkRequestUtil(data: Data): PeriodicWorkRequest {
        return PeriodicWorkRequest.Builder(UtilWorkerManager::class.java, 15, TimeUnit.MINUTES)
            .setInputData(data)
            .setConstraints(createConstraints())
            .setBackoffCriteria(BackoffPolicy.LINEAR,10000,TimeUnit.MILLISECONDS)
            .build()
    }

    private fun createWorkRequestPermissions(data: Data): PeriodicWorkRequest {
        return PeriodicWorkRequest.Builder(PermissionslWorkerManager::class.java, 15, TimeUnit.MINUTES)
            .setInputData(data)
            .setConstraints(createConstraints())
            .setBackoffCriteria(BackoffPolicy.LINEAR,10000,TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Enqueues the job under the unique name "SMART WORK" with REPLACE, so each call cancels any
     * pending instance and restarts the period; the worker receives no input data.
     */
    private fun startWork(){
        Log.i(TAG, "startWork")
        val data = Data.EMPTY
        val work = createWorkRequest(data)
        WorkManager.getInstance().enqueueUniquePeriodicWork("SMART WORK",
            ExistingPeriodicWorkPolicy.REPLACE,
            work)
    }

    /**
     * Enqueued on every DS_STOP_TRIP and cancelled when DS_FINISH_UPLOADING_TRIP arrives.
     */
    private fun startUtilWork(){
        Log.i(TAG, "startUtilWork")
        val data = Data.EMPTY
        val work = createWorkRequestUtil(data)
        WorkManager.getInstance().enqueueUniquePeriodicWork("UTIL_WORKMANAGER",
            ExistingPeriodicWorkPolicy.REPLACE,
            work)

    }

    /**
     * Enqueued by configure right after any earlier instance has been cancelled.
     */
    private fun startPermissionWork(){
        Log.i(TAG, "startPermissionWork")
        val data = Data.EMPTY
        val work = createWorkRequestPermissions(data)
        WorkManager.getInstance().enqueueUniquePeriodicWork("PERMISSION_WORKMANAGER",
                ExistingPeriodicWorkPolicy.REPLACE,
                work)
    }

    /**
     * VALIDATE checks pending data straight away, NONE first re-runs configureLogic with the
     * stored APK_ENTERPRISE_FAT key ("" when none) and checks only on success, and NOT_VALIDATE
     * does nothing.
     */
    private fun validateApkAndSend(
        forceSendData: Boolean = false,
    ){
        if(VALID_APK_ENTERPRISE == DSValidateApkEnterprise.VALIDATE){
            checkPendingData(forceSendData)
        }else if (VALID_APK_ENTERPRISE  == DSValidateApkEnterprise.NONE) {
            configureLogic(mContext, prefs?.getString("APK_ENTERPRISE_FAT", "")?:"") { result ->
                when(result) {
                    is Outcome.Success ->  checkPendingData(forceSendData)
                    is Outcome.Error -> {}
                }
            }
        }
    }

    /**
     * Gives the upload repository a fresh main-looper handler so its messages reach handleMessage,
     * then starts DSForzeSendDataService with the event count. Because isRunningService also
     * counts the upload service, a second call during an upload only reports
     * DS_SERVICE_ALREADY_RUNNING_ERROR to the listener.
     */
    private fun forceSendData(numEvents: Int){
        Log.i(TAG, "forceSendData")
        handlerForceSendDataService = Handler(mContext.mainLooper, this)
        ForceUploadataRepositoryFactory.handlerTripNotification = handlerForceSendDataService!!
        val forzeIntent = Intent(mContext, DSForzeSendDataService::class.java)
        forzeIntent.putExtra(DSForzeSendDataService.NUMBER_EVENTS, numEvents)
        if(!isRunningService()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(forzeIntent)
            } else {
                mContext.startService(forzeIntent)
            }
        }else{
            listener?.startService(Outcome.Error(Errors.DS_SERVICE_ALREADY_RUNNING_ERROR))
        }
    }

    /**
     * The value is msg.what, matched against DSNotification ordinals, so the enum order must match
     * what the services send. Every branch runs inside listener?.let, so with no listener even the
     * stop-trip upload and the work scheduling are skipped.
     */
    private fun logicTelraVioService(value: Int) {
        Log.i(TAG, "logicTelraVioService  DSNotification value -->"+value)
        listener?.let {
            when(value) {
                DSNotification.DS_RECORDING_TRIP.ordinal -> {
                    it.startService(Outcome.Success(DSNotification.DS_RECORDING_TRIP))
                }
                DSNotification.DS_STOP_TRIP.ordinal ->{
                    TYPE_TRIP = DSTypeTrip.DS_MANUAL_TRIP
                    // Periodic util work starts on every trip stop and runs until an upload
                    // finishes.
                    startUtilWork()
                    it.stopService(Outcome.Success(DSNotification.DS_STOP_TRIP))
                    if(  VALID_APK_ENTERPRISE == DSValidateApkEnterprise.VALIDATE
                        && mContext.isConnected()){
                        Log.i(TAG, "logicTelraVioService  try yo call forceSendData")
                        // With a validated key and a connection, forceSendData runs 500 ms later
                        // on the main thread, using the numEvents value stored by stopService.
                        Handler(mContext.mainLooper).postDelayed({
                            forceSendData(numEvents)
                        }, 500)
                    }else{
                        // Otherwise periodic SMART WORK is scheduled, and the listener learns why:
                        // NOT_VALIDATE gives the wrong-key error, NONE gives the validation error,
                        // and a validated key while offline gives DS_ERROR_NETWORKING_FAILURE.
                        startWork()
                        when(VALID_APK_ENTERPRISE){
                            DSValidateApkEnterprise.NOT_VALIDATE -> it.statusEventService(Outcome.Error(Errors.DS_ERROR_WRONG_APK_ENTERPRISE))
                            DSValidateApkEnterprise.NONE -> it.statusEventService(Outcome.Error(Errors.DS_ERROR_VALIDATE_APK_ENTERPRISE))
                            else -> {
                                if(!mContext.isConnected()){
                                    it.statusEventService(Outcome.Error(Errors.DS_ERROR_NETWORKING_FAILURE))
                                }
                            }
                        }
                    }

                }
                DSNotification.DS_PAUSE_TRIP.ordinal -> {
                    it.statusEventService(Outcome.Success(DSNotification.DS_PAUSE_TRIP))
                }
                DSNotification.DS_UPLOADING_TRIP.ordinal -> {
                    it.statusEventService(Outcome.Success(DSNotification.DS_UPLOADING_TRIP))
                }
                DSNotification.DS_FINISH_UPLOADING_TRIP.ordinal -> {
                    it.statusEventService(Outcome.Success(DSNotification.DS_FINISH_UPLOADING_TRIP))
                    // Stops the util job that DS_STOP_TRIP started.
                    WorkManager.getInstance().cancelUniqueWork("UTIL_WORKMANAGER")
                }
                DSNotification.DS_FINISH_UPLOADING_TRIP_PROBLEMS.ordinal ->{
                    it.statusEventService(Outcome.Error(Errors.DS_ERROR_UPLOADING_DATA))
                }
                DSNotification.DS_FINISH_UPLOADING_TRIP_STARTING_NEW_TRIP.ordinal ->{
                    Log.i(TAG, "DS_FINISH_UPLOADING_TRIP_STARTING_NEW_TRIP, starting new trip")
                    // Starts the next recording service with no note and no result receiver, so
                    // the only report of this start comes through handler messages.
                    startRecordingTripService(null,null)
                }
                else -> {
                    print("no logicTelraVioService")
                }
            }
        }
    }

    /**
     * Only messages whose arg1 equals DSHandleType.TelraVioService.ordinal are handled.
     * Returning true marks every message as consumed, including ignored ones.
     */
    override fun handleMessage(msg: Message): Boolean {
        if(msg.arg1 == DSHandleType.TelraVioService.ordinal){
            logicTelraVioService(msg.what)
        }else{
            print("no DSSERvICe")
        }
        return true
    }

    /**
     * Only a new connection triggers the upload check; losing the connection is ignored.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        Log.i(TAG, "onNetworkConnectionChanged")
        if(isConnected){
            validateApkAndSend(false)
        }
    }

    override fun statusRegion(event: DSRegionEvents) {
       Log.i(TAG, "statusRegion called")
        logicRegionInVehicle(event)
    }

    override fun startService(btDevice: AndroidBluetoothDevice) {
    }

    override fun stopService(btDevice: AndroidBluetoothDevice) {
        TODO("not implemented")
    }

    /**
     * The listener hears the event before it is stored and evaluated; the non-null assertion holds
     * because the field was assigned just before.
     */
    override fun motionStatus(result: DSMotionEvents) {
        Log.d(TAG, "motionStatus");
        listener?.motionStatus(result)
        lastResultEvent = result
        studyStatusLogic(lastResultEvent!!)
    }

    /**
     * Unlike motionStatus, the activity is evaluated before the listener is told, so any start or
     * stop it triggers is requested first.
     */
    override fun motionDetectedActivity(activity: DSInternalMotionActivities, percentage: Int) {
        Log.d(TAG, "motionDetectedActivity");
        studyActivityLogic(activity, percentage)
        listener?.motionDetectedActivity(activity, percentage)
    }

    /**
     * The upload starts 500 ms later on the main thread.
     */
    private fun startUploadLogic(mcallback: (Outcome) -> Unit) {
        Handler(mContext.mainLooper).postDelayed({
            startManualForceUploadDataService(mcallback)
        }, 500)
    }



    /**
     * The note is stored before any check, so even a rejected start replaces PMD. The checks run
     * in order: user id, location permission, GPS, and recording already running; each failure
     * goes to the listener's startService. A running upload is reported as
     * DS_PREPARING_RECORDING_TRIP and stopped, and with a NONE key configureLogic is started
     * without waiting for its result.
     */
    private fun startTripLogic(forceStart: Boolean, pmd: String? = null){
        var problem : Errors? = null
        val userID = prefs?.getString("USERID","")
        prefs?.let {
            PrefsManager.set(it, "PMD", pmd?.take(PMD_MAX_CHAR))
        }
        if(userID.isNullOrBlank()){
            listener?.startService(Outcome.Error(Errors.DS_EMPTY_UUID_ERROR))
        }else if(!validateLocation.checkAvailableLocation(mContext)){
            problem = Errors.DS_LOCATION_ERROR
            listener?.startService(Outcome.Error(problem))
        }else if(!validateLocation.checkAvailableGPS(mContext)){
           problem = Errors.DS_GPS_PROVIDER_ERROR
            listener?.startService(Outcome.Error(problem))
        }else if(isRecordingServiceAlive()){
            problem = Errors.DS_SERVICE_ALREADY_RUNNING_ERROR
            listener?.startService(Outcome.Error(problem))
        } else {
            if(isForceSendDataServiceAlive()){
                val problemUploading = Outcome.Success(DSNotification.DS_PREPARING_RECORDING_TRIP)
                listener?.startService(problemUploading)
                stopForceSendDataService()
            }
            if(VALID_APK_ENTERPRISE == DSValidateApkEnterprise.NONE) {
                configureLogic(mContext, prefs?.getString("APK_ENTERPRISE_FAT", "") ?:"") { }
            }
            // Set before the delayed start so that startRecordingTrip runs with this value.
            DSRecordingTripService.FORZE_START = forceStart
            Handler(mContext.mainLooper).postDelayed({startRecordingTrip(pmd)}, 500)
        }
    }


    /**
     * A blank USERID is reported only to the listener, even when a completion is given. GPS and
     * location are each either required at once, when ASK_PERMS is not true, or requested from the
     * user, and the actual start then happens in whichever callback finds both available. When
     * neither needs asking, doStartOrRestart runs at once.
     */
    private fun startOrRestartLogic(forceStart: Boolean, pmd: String? = null, completion : ((Outcome) -> Unit)?=null){
        val userID = prefs?.getString("USERID","")
        prefs?.let {
            PrefsManager.set(it, "PMD", pmd?.take(PMD_MAX_CHAR))
        }
        if(userID.isNullOrBlank()){
            listener?.startService(Outcome.Error(Errors.DS_EMPTY_UUID_ERROR))
        }else {
            // Null, because of missing prefs or a missing key, is treated like false by the !=
            // true checks below.
            val askPermsissions = prefs?.getBoolean("ASK_PERMS", false)
            var startOk = false
            if(!validateLocation.checkAvailableGPS(mContext)){
               if (askPermsissions != true) {
                    completion?.let {
                        sendCompletion(Outcome.Error(Errors.DS_GPS_PROVIDER_ERROR),it)
                    } ?: run {
                        listener?.startService(Outcome.Error(Errors.DS_GPS_PROVIDER_ERROR))
                    }
                    return
                }
                // Example: GPS off, location permission granted and ASK_PERMS true asks for GPS
                // and leaves startOk false; the location check below then passes, but the final
                // else-if does nothing, so the start happens only in this receiver once GPS is on.
                val handler = Handler(Looper.getMainLooper())
                val resultReceiver = object : ResultReceiver(handler) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                        if (!validateLocation.checkAvailableGPS(mContext)) {
                            completion?.let {
                                sendCompletion(Outcome.Error(Errors.DS_GPS_PROVIDER_ERROR),it)
                            } ?: run {
                                listener?.startService(Outcome.Error(Errors.DS_GPS_PROVIDER_ERROR))
                            }
                            return
                        }
                        if(validateLocation.checkAvailableLocation(mContext)){
                            doStartOrRestart(forceStart, completion)
                        }
                    }
                }
                validateLocation.askGPS(mContext, resultReceiver)
            } else startOk = true
            // This check also runs after a GPS request has been sent; if location permission is
            // missing too, both requests are pending and either receiver can start the trip once
            // it finds the other condition met.
            if(!validateLocation.checkAvailableLocation(mContext)){
                if (askPermsissions != true) {
                    completion?.let {
                        sendCompletion(Outcome.Error(Errors.DS_LOCATION_ERROR),it)
                    } ?: run {
                        listener?.startService(Outcome.Error(Errors.DS_LOCATION_ERROR))
                    }
                    return
                }
                val handler = Handler(Looper.getMainLooper())
                val resultReceiver = object : ResultReceiver(handler) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                        // The permission result arrives as an int array under GRANT_RESULT;
                        // evaluateResponse turns it into a code, and only 0, -1 and
                        // PERMISSION_RATIONAL_DENIED lead to any action.
                        val stringList = resultData.getIntArray("GRANT_RESULT")
                        val result  = validateLocation.evaluateResponse(stringList)
                        when(result){
                            0 -> {
                                // A grant starts the trip only if GPS is on by then; otherwise
                                // nothing is reported here.
                                if (validateLocation.checkAvailableGPS(mContext)) {
                                    doStartOrRestart(forceStart, completion)
                                }
                            }
                            -1-> {
                                completion?.let {
                                    sendCompletion(Outcome.Error(Errors.DS_PERMISSION_DENIED),it)
                                } ?: run {
                                    listener?.startService(Outcome.Error(Errors.DS_PERMISSION_DENIED))
                                }
                            }
                            validateLocation.PERMISSION_RATIONAL_DENIED ->{
                                completion?.let {
                                    sendCompletion(Outcome.Error(Errors.DS_PERMISSION_ALWAYS_DENIED),it)
                                } ?: run {
                                    listener?.startService(Outcome.Error(Errors.DS_PERMISSION_ALWAYS_DENIED))
                                }
                            }
                            else -> {}
                        }
                    }
                }
                validateLocation.askForPermissions(mContext, resultReceiver)
            } else if (startOk) {
                doStartOrRestart(forceStart, completion)
            }
        }
    }

    /**
     * Fails with DS_SERVICE_ALREADY_RUNNING_ERROR when recording is alive. A running upload is
     * reported as DS_PREPARING_RECORDING_TRIP and stopped first, so a completion can receive that
     * outcome and later DS_RECORDING_TRIP. With a NONE key, configureLogic is started without
     * waiting for its result.
     */
    private fun doStartOrRestart(forceStart: Boolean, completion : ((Outcome) -> Unit)?=null) {
        val mServiceIntent = Intent(mContext, DSRecordingTripService::class.java)
        if(isRecordingServiceAlive()){
            completion?.let {
                sendCompletion(Outcome.Error(Errors.DS_SERVICE_ALREADY_RUNNING_ERROR),it)
            } ?: run {
               listener?.startService(Outcome.Error(Errors.DS_SERVICE_ALREADY_RUNNING_ERROR))
            }
        }else{
            if(isForceSendDataServiceAlive()){
                val problemUploading = Outcome.Success(DSNotification.DS_PREPARING_RECORDING_TRIP)
                completion?.let {
                    sendCompletion(problemUploading,it)
                } ?: run {
                    listener?.startService(problemUploading)
                }
                stopForceSendDataService()
            }
            if(VALID_APK_ENTERPRISE == DSValidateApkEnterprise.NONE) {
                configureLogic(mContext, prefs?.getString("APK_ENTERPRISE_FAT", "") ?:"") { }
            }
            val handler = Handler(Looper.getMainLooper())
            val resultReceiver = object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    completion?.let {
                        sendCompletion(Outcome.Success(DSNotification.DS_RECORDING_TRIP), it)
                    }
                }
            }
            // The start flag has to be set before the service is started, because the service
            // reads FORZE_START.
            DSRecordingTripService.FORZE_START = forceStart
            // The service starts 10 ms later on the main thread, after the stop request for any
            // upload service has been sent.
            Handler(mContext.mainLooper).postDelayed({
                startRecordingTripService(null, resultReceiver)
            }, 10)
        }
    }

    /**
     * Without motion permission nothing happens and motionManager keeps its previous value.
     */
    fun startMotion(context: Context){
        Log.d(TAG, "startMotion");
        if(com.raltabex.utils.checkMotionPermission(context)){
            Log.d(TAG, "startMotion PERMISSIONS ACCEPTED");
            motionManager = MotionManager.getInstance(context)
        }
    }

    /**
     * Waits for a location and starts a trip only when the speed exceeds 15 km/h: 5 m/s is 18 km/h
     * and starts one, while 4 m/s is 14.4 km/h and does nothing. start is called without a
     * completion, so its results go to the listener.
     */
    private fun startingService(){
        Log.d(TAG, "startingService");
        LocationFactory.setInstance(mContext, 0
        ) { location ->
            Log.d(TAG, " LocationFactory startingService callback")
            if (location is Location) {
                Log.d(TAG, " LocationFactory startingService is location")
                // speed is in m/s, compared in km/h
                if (location.speed * 3600 / 1000 > 15.0f) {
                    Log.d(TAG, " LocationFactory startingService is location > 15")
                    // The trip type follows TYPE_MOTION, and any state other than foreground or
                    // background gives a manual trip.
                    TYPE_TRIP = when (TYPE_MOTION) {
                        DSTypeMotion.DS_FOREGROUND -> DSTypeTrip.DS_AUTOMATIC_MOOTION_FOREGROUND_TRIP
                        DSTypeMotion.DS_BACKGROUND -> DSTypeTrip.DS_AUTOMATIC_MOOTION_BACKGROUND_TRIP
                        else -> DSTypeTrip.DS_MANUAL_TRIP
                    }
                    start()
                }
            }
        }
    }

    /**
     * Any event other than EVENT_REGION_ENTER is handled as an exit; on exit, the notification
     * text depends on whether recording runs and whether a Bluetooth device started it.
     */
    private fun logicRegionInVehicle(event: DSRegionEvents) {
        if(event== DSRegionEvents.EVENT_REGION_ENTER){
            Log.i(TAG, "logicRegionInVehicle EVENT_REGION_ENTER")
            Notifications.sendNotification(mContext,"GEOFENCES MAGIC", "Estás entrando en la zona donde aparcaste!!!")
        }else{
            Log.i(TAG, "logicRegionInVehicle EVENT_REGION_EXIT")
            if(DSRecordingTripService.isRunning()){
                Log.i(TAG, "logicRegionInVehicle service is running")
                if(isServiceCreatedByBT()){
                    Notifications.sendNotification(mContext,"GEOFENCES MAGIC", "Saliste de la región y vas registrando el viaje CON TU coche!!, Well Done!! :)")
                }else{
                    Notifications.sendNotification(mContext,"GEOFENCES MAGIC", "Saliste de la región y vas registrando el viaje, Well Done!! :)")
                }
            }else{
                Log.i(TAG, "logicRegionInVehicle service is NOT running")
                Notifications.sendNotification(mContext,"GEOFENCES MAGIC", "Saliste de la región y tengo sospechas de que no vas registrando el viaje!! :(")
            }
        }
    }

    /**
     * Keeps a single region: when one or more already exist they are removed first and the new one
     * is added only after removal succeeds, and a failed removal gives DS_ADD_REGION_PROBLEM.
     */
    fun addRegion(location : Location, completion : (Outcome) -> Unit) {
        Log.i(TAG, "Try to add region")
        var prevReminder: List<Reminder>? = ReminderFactory.getRepository()?.getAll()
        if (prevReminder != null) {
            if (prevReminder.isNotEmpty()) {
                Log.i(TAG, "We have a previous region, detete it ")
                removeRegion { result ->
                    if (result is Outcome.Success) {
                        Log.i(TAG, "Ok delete previous region, try to add new region ")
                        addLogicRegion(location, completion)
                    } else if (result is Outcome.Error) {
                        Log.i(TAG, "Error to previous old region ")
                        completion(Outcome.Error(Errors.DS_ADD_REGION_PROBLEM))
                    }
                }
            } else {
                addLogicRegion(location, completion)
            }
        }

    }

    /**
     * The reminder gets an empty id and a radius of 600.0; any repository failure is reported as
     * DS_ADD_REGION_PROBLEM.
     */
    private fun addLogicRegion(location: Location, completion : (Outcome) -> Unit) {
        val reminder = Reminder("",location, 600.0, "Te estamos controlado")
        ReminderFactory.getRepository()?.add(reminder, {
            Log.i(TAG, "addLogicRegion ok  new region added  ")
            completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
        },{
            Log.i(TAG, "addLogicRegion"+it)
            completion(Outcome.Error(Errors.DS_ADD_REGION_PROBLEM))
        })
    }



    /**
     * Removal failures also map to DS_ADD_REGION_PROBLEM, because addRegion is the path that calls
     * this.
     */
    private fun removeRegion(completion : (Outcome) -> Unit) {
        ReminderFactory.getRepository()?.remove({
            Log.i(TAG, "removeRegion ok  previous region delete  ")
            completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
        },{
            Log.i(TAG, "removeRegion"+it)
            completion(Outcome.Error(Errors.DS_ADD_REGION_PROBLEM))
        })
    }


    /**
     * Of the handled events, only EVENT_DRIVING_START has an effect: it begins the speed check
     * when neither recording nor upload is running.
     */
    private fun studyStatusLogic(value: DSMotionEvents){
        Log.d(TAG, "studyStatusLogic"+value);
        when(value){
            DSMotionEvents.EVENT_DRIVING_START -> {
                if(!isRunningService()){
                    Log.d(TAG, "EVENT_DRIVING_START startingService");
                    startingService()
                }
            }
            DSMotionEvents.EVENT_WALKING_START -> {
                if(isRunningService()){
                }
            }
            DSMotionEvents.EVENT_STILL_START -> {
                if(isRunningService()){
                }
            }
            else -> {}
        }
    }



    /**
     * Acts only on confidence of at least 80. IN_VEHICLE starts the speed check when nothing runs,
     * and every IN_VEHICLE reading updates lastVehiclePercentage. WALKING stops a running service,
     * and STILL stops it only if the last vehicle reading was at most 50: vehicle 40 then still 85
     * stops, while vehicle 70 then still 90 does not.
     */
    private fun studyActivityLogic(activity : DSInternalMotionActivities, percentage: Int) {
        Log.d(TAG, "studyActivityLogic"+activity+" "+percentage);
        when(activity){
            DSInternalMotionActivities.IN_VEHICLE -> {
                lastVehiclePercentage = percentage
                if (percentage>=80 && !isRunningService()){
                    startingService()
                }
            }
            DSInternalMotionActivities.WALKING -> {
                if (percentage>=80 && isRunningService()){
                    // stopService is called without a completion, so its outcome goes to the
                    // listener.
                    stopService()
                }
            }
            DSInternalMotionActivities.STILL -> {
                if (lastVehiclePercentage != null){
                    if (percentage>=80 && lastVehiclePercentage!!<=50 && isRunningService()){
                        stopService()
                    }
                }else{
                    Log.d(TAG, "We should stop but  doesn´t get any vehicle trip previously");
                }
            }
            else -> {
            }
        }
    }

    /**
     * Blank ids give DS_EMPTY_PARAM_ERROR without any storage access; otherwise the callback runs
     * in the caller's coroutine context after the IO lookup returns.
     */
    suspend fun getOrAddUserIdBy(clientId: String, function: (Outcome) -> Unit) {
        if (clientId.isBlank() || clientId.isEmpty()) {
            function(Outcome.Error(Errors.DS_EMPTY_PARAM_ERROR))
        } else {
            val result = getOrAddUserIdBy(clientId)
            function(result)
        }
    }

    /**
     * An existing USERID wins: with "abc" stored and clientId "xyz" the result is Success("abc"),
     * and clientId is stored only when no non-blank id exists. A null prefs gives
     * DS_UNHANDLED_ERROR, and the work runs on Dispatchers.IO.
     */
    internal suspend fun getOrAddUserIdBy(clientId: String): Outcome {
        return withContext(Dispatchers.IO) {
            val pref = prefs ?: return@withContext Outcome.Error(Errors.DS_UNHANDLED_ERROR)
            val userId = pref.getString("USERID", null)
            if (userId.isNullOrBlank()) {
                PrefsManager.set(pref, "USERID", clientId)
                Outcome.Success(clientId)
            } else {
                Outcome.Success(userId)
            }
        }
    }

    /**
     * Reads the core session on the IO dispatcher and returns null when the core has none; it
     * needs coreManager already assigned by configure.
     */
    suspend fun getUserSession(): DSUserSession? {
        var trackerUserSession: DSUserSession? = null
        withContext(Dispatchers.IO) {
            val session = coreManager.getDsUserSession()
            trackerUserSession = session?.let { mapToTrackerUserSession(it) }
        }
        return trackerUserSession
    }

    /**
     * Copies the core session field by field into this module's DSUserSession, so the argument
     * order must follow that constructor.
     */
    private fun mapToTrackerUserSession(input: com.telravio.dscore.data.user.DSUserSession): DSUserSession {
        return DSUserSession(
            input.dsUserId,
            input.name,
            input.password,
            input.socialId,
            input.tokenCode,
            input.tokenThirdParty,
            input.typeUser,
            input.lastTripDate,
            input.lastConfigurationUpdate,
            input.smartphoneConfigId,
            input.profile,
            input.settings
        )
    }

    /**
     * Throws while configure's coroutine has not yet assigned coreManager.
     */
    fun core() : DSCoreManager = coreManager

    /**
     * Each call replaces listenerSignal and registers a new adapter with the core; the adapter
     * reads the field when each callback fires, so only the latest listener is called.
     */
    fun setSignal(lsignal: DSSignalInterface) {
        listenerSignal = lsignal
        coreManager.setSignalComunnication( object : DSSignalManagerInterface {

            override fun closed() {
                listenerSignal.closed()
            }

            override fun invalidSession(error: DSErrors) {
                // the core error is reported as an unhandled error
                val signalE: Errors = Errors.DS_UNHANDLED_ERROR
                listenerSignal.invalidSession(signalE)
            }

            override fun onSignalReceived(signalObject: DSSignalResult) {
                // Signal types are converted by name with valueOf, which throws
                // IllegalArgumentException when the core sends a type that has no constant of the
                // same name in DSSignalTypes.
                val signalO = when (signalObject) {
                    is DSSignalResult.Success -> com.raltabex.utils.DSSignalResult.Success(com.raltabex.utils.DSSignalTypes.valueOf(signalObject.type.name), signalObject.data)
                    is DSSignalResult.Error -> com.raltabex.utils.DSSignalResult.Error(signalObject.data)
                }
                listenerSignal.onSignalReceived(signalO)
            }

        })
    }


}
