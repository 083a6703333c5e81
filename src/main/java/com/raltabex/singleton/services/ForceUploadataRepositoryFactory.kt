/*
 * Uploads locally stored events to a backend in batches, one batch in flight at a time, through a
 * process-wide singleton. startUploadData configures the socket and schedules sendData, which
 * reads a batch, encrypts its JSON frame and sends it over HTTP or DSSocket. The reply arrives in
 * resultACK (socket) or logicSendDataResponse (HTTP). Both update state on the main looper, clear
 * the batch lists and call checkSendData, which either sends the next batch or posts a finishing
 * notification and invokes the callback. stopUploadData ends the loop early through the
 * stopService or needStopService flags.
 */
package com.raltabex.singleton.services

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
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
import com.raltabex.storage.PrefsManager
import com.raltabex.storage.UsersDBHelper
import com.raltabex.utils.InfoBattery
import com.raltabex.utils.MAX_FAILED_ATTEMPTS
import com.raltabex.utils.SEND_FORCE_EVENTS
import com.raltabex.utils.TIME_OUT_RETRY
import com.raltabex.utils.getDeviceID
import com.raltabex.utils.getMeVersion
import com.raltabex.utils.getSmPhConfigModule
import com.raltabex.utils.sendPayloadToBackend
import com.raltabex.utils.sendTrace

class ForceUploadataRepositoryFactory private constructor(context: Context) : DSSocketnterface {
  private val mContext = context
  private val _prefs = PrefsManager.customPrefs(context)
  private val infoBattery = InfoBattery(context)
  private var appVersion = ""
  private val dbHelper = UsersDBHelper(context)
  private var deviceId = ""
  private var uid: String = ""
  /**
   * Row position passed to changeEventStatus; starts at 1 and grows by each acknowledged batch
   * size, so after a first batch of 20 it becomes 21.
   */
  private var positionEventsUpdate = 1
  /**
   * Parallel to arrayEvents: index i of both lists belongs to the same stored event of the current
   * batch.
   */
  private val arrayIds = ArrayList<String>()
  /**
   * Counts retries made while offline, separately from countFailedErrors, which counts rejected or
   * failed sends.
   */
  private var countFailedAttempts: Int = 0
  private val arrayEvents = ArrayList<String>()
  private var numEvents: Int = 0
  private lateinit var bluetoothDevice: BluetoothDeviceEvent
  private var configModule: SmartPhoneConfiguration? = null
  private var eventsReaded: Int = 0
  /**
   * True while a batch awaits its reply; sendData sends nothing new until one of the reply
   * handlers clears it.
   */
  private var isSending: Boolean = false
  /**
   * Once set, the next checkSendData finishes the upload even if events remain pending.
   */
  private var stopService: Boolean = false
  private var needStopService: Boolean = false
  private var countFailedErrors: Int = 0
  private var handler: Handler? = null
  private val TAG = "TAG.Tracker.ForceUploadataRepositoryFactory"


  override fun resultACK(result: Outcome, data: String) {
    // Socket replies are handled on the main looper, so this state is only changed on that thread.
    Handler(mContext.mainLooper).post {
      Log.i(TAG, "resultACK")
      when (result) {
        is Outcome.Success -> {
          Log.i(TAG, "Success")
          countFailedErrors = 0
          isSending = false
          // Marks the batch just sent as delivered, using the ids collected in sendData.
          dbHelper.changeEventStatus(positionEventsUpdate, eventsReaded, arrayIds)
          positionEventsUpdate += eventsReaded
        }
        is Outcome.Error -> {
          sendErrorTrace(data)
          isSending = false
          if (result.error == Errors.DS_ENCRYPTED_ERROR) {
            Log.i(TAG, "Error DS_ENCRYPTED_ERROR")
            stopService = true
          }
          else {
            // The counter reaches 50 after 50 consecutive errors, so the 51st stops the upload and
            // resets the count.
            if (countFailedErrors >= 50) {
              countFailedErrors = 0
              stopService = true
            } else {
              countFailedErrors++
              Log.i(TAG, "Error")
            }
          }
        }
      }
      // The lists must be emptied before checkSendData, or the next batch would be appended to the
      // old one.
      clearCacheData()
      checkSendData()
    }
  }

  private fun clearCacheData() {
    arrayIds.clear()
    arrayEvents.clear()
  }

  private fun checkSendData() {
    Log.i(TAG, "checkSendData")
    // Set only by stopUploadData(true); it reports that a new trip is starting and neither
    // re-reads the queue nor invokes the callback.
    if (needStopService) {
      val message = createMessage(DSNotification.DS_FINISH_UPLOADING_TRIP_STARTING_NEW_TRIP)
      handlerTripNotification?.sendMessage(message)
      Log.i(TAG, " force stop send data, starting register service")
    } else {
      val count = dbHelper.getPendingInternalData()
      numEvents = count.toInt()
      Log.i(TAG, "Pending Data -->" + count)
      // The finishing message is PROBLEMS when stopService ended the loop while events remained,
      // otherwise FINISH.
      if (count <= 0 || stopService) {
        val message = if (count > 0) createMessage(DSNotification.DS_FINISH_UPLOADING_TRIP_PROBLEMS) else createMessage(DSNotification.DS_FINISH_UPLOADING_TRIP)
        handlerTripNotification?.sendMessage(message)
        isRunning = false
        callback?.invoke(numEvents)
      } else sendData()
    }
  }

  /**
   * Must run before sendData, because it initializes the lateinit bluetoothDevice used to build
   * the frame.
   */
  fun startUploadData(mcallback: (Any) -> Unit) {
    callback = mcallback
    stopService = false
    appVersion = getMeVersion() + "_a:" + (_prefs.getString("IDVERSION", "") ?: "")
    deviceId = getDeviceID(mContext)
    bluetoothDevice = BluetoothDeviceEvent("")
    uid =  _prefs.getString("USERID", "")?:""
    configModule = getSmPhConfigModule(mContext, _prefs.getString("SMART_PHONE_CONFIG", ""))
    // The socket is set up only when the stored config parses, and registering this object as
    // listener routes replies to resultACK.
    if (configModule != null) {
      DSSocket.init(configModule!!.dsServiceIP ?: "", configModule!!.dsServicePort)
      DSSocket.socketListener = this
    }
    handlerTripNotification?.sendMessage(createMessage(DSNotification.DS_UPLOADING_TRIP))
    // Handler() uses the calling thread's looper, so this must be called from a thread that has
    // one.
    Handler().postDelayed({
      sendData()
    }, 500L)
  }

  fun stopUploadData(forceNewTrip: Boolean = false) {
    needStopService = forceNewTrip
    isRunning = false
    if (forceNewTrip) {
      checkSendData()
    } else {
      // Drops every queued message and callback on the notification handler before the finishing
      // message is sent.
      handlerTripNotification?.removeCallbacksAndMessages(null)
      stopService = true
      checkSendData()
    }
  }

  private fun forceCloseService() {
    Log.i(TAG, "forceCloseService now")
    if(isRunning) {
      callback?.invoke(numEvents)
    }
  }

  private fun sendData() {
    Log.i(TAG, "sendData")
    isRunning = true
    // Each pair holds an event id and its payload; at most SEND_FORCE_EVENTS are read.
    val arrayToSend = dbHelper.readNotSendedEvent(SEND_FORCE_EVENTS)
    eventsReaded = arrayToSend.size
    if (arrayEvents.size > 0) clearCacheData()
    if (arrayToSend.size > 0) {
      arrayToSend.map {
        arrayIds.add(it.first)
        arrayEvents.add(it.second)
      }

      val db = FrameFromDB("4", appVersion, deviceId, uid, bluetoothDevice, arrayEvents)
      eventsReaded = arrayToSend.size
      if (mContext.isConnected() && !isSending) {
        countFailedAttempts = 0
        isSending = true
        try {
          Log.i(TAG, "msg --> " + db.toJson())
          val data: String = db.toJson().toString()
          val dataEncrypted = CryptoManager.encryptString(data)
          // HTTP is used only while fewer than 200 events are pending locally; otherwise, or when
          // isHttpWay is false, the socket is used.
          if(isHttpWay && getBackupInternalAmount(mContext) < 200){
            sendPayloadToBackend(mContext , dataEncrypted, _prefs) {result ->
              logicSendDataResponse(result, dataEncrypted)
            }
          }else{
            DSSocket.sendTrace(dataEncrypted)
          }
        } catch (e: Exception) {
          Log.i(TAG, "Exception -->" + e.localizedMessage)
          isSending = false
          if (countFailedErrors >= 50) {
            countFailedErrors = 0
            stopService = true
          } else {
            countFailedErrors++
          }
          Handler(mContext.mainLooper).postDelayed({
            clearCacheData()
            checkSendData()
          }, TIME_OUT_RETRY)
        }
      } else if (!isSending) {
        Log.i(TAG, "sendData no red countFailedAttempts-->$countFailedAttempts")
        // With the check <=, MAX_FAILED_ATTEMPTS + 1 delayed retries are made before giving up.
        if (countFailedAttempts <= MAX_FAILED_ATTEMPTS) {
          countFailedAttempts++
          Handler(mContext.mainLooper).postDelayed({
            clearCacheData()
            checkSendData()
          }, TIME_OUT_RETRY)
        } else {
          Log.i(TAG, "sendData stopSelf()")
          callback?.invoke(numEvents)
        }
      }
    } else {
      Log.i(TAG, "sendData read event empty")
      callback?.invoke(numEvents)
    }

  }

 /**
  * Counts pending events through its own UsersDBHelper rather than the dbHelper field.
  */
 private fun getBackupInternalAmount(context: Context): Long {
   val dbHelper = UsersDBHelper(context)
   return dbHelper.getPendingInternalData()
 }

  /**
   * Mirrors resultACK for the HTTP path; data is the encrypted payload, which is sent as a trace
   * on error.
   */
  private fun logicSendDataResponse(result: Outcome, data: String) {
    Handler(mContext.mainLooper).post {
      Log.i(TAG, "resultACK")
      when (result) {
        is Outcome.Success -> {
          Log.i(TAG, "logicSendDataResponse Success")
          countFailedErrors = 0
          dbHelper.changeEventStatus(positionEventsUpdate, eventsReaded, arrayIds)
          Log.i(TAG, "positionEventsUpdate: $positionEventsUpdate eventsReaded $eventsReaded arrayIDs size ${arrayIds.size}")
          positionEventsUpdate += eventsReaded

          Log.i(TAG, "positionEventsUpdate: $positionEventsUpdate")

          isSending = false;
        }
        is Outcome.Error -> {
          sendErrorTrace(data)
          if (result.error == Errors.DS_ENCRYPTED_ERROR) {
            Log.i(TAG, "Error DS_ENCRYPTED_ERROR")
            stopService = true;
          }
          else {
            if (countFailedErrors >= 50) {
              countFailedErrors = 0;
              stopService = true;
            } else {
              countFailedErrors++;
              Log.i(TAG, "Error")
            }
          }
          isSending = false;
        }
      }
      clearCacheData()
      checkSendData()
    }
  }

  companion object {
    @Volatile
    var INSTANCE: ForceUploadataRepositoryFactory? = null
    private const val TAG = "TAG.ForceUploadataRepositoryFactory"
    val NUMBER_EVENTS = "NUMBER_EVENTS"
    /**
     * Kept in the companion, so it outlives clearInstance and tells any caller whether the upload
     * loop is active.
     */
    private var isRunning: Boolean = false
      private set
    fun isRunning(): Boolean = isRunning
    /**
     * Shared callback set by startUploadData; it receives numEvents, the last pending count read.
     */
    private var callback: ((Any) -> Unit)? = null
    /**
     * Must be set by the owner; while null, createMessage returns a bare Message and every send is
     * skipped.
     */
    var handlerTripNotification: Handler? = null
    var isHttpWay: Boolean = false

    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): ForceUploadataRepositoryFactory {
      return INSTANCE ?: synchronized(this) {
        // The application context is stored, so the singleton does not hold on to an Activity.
        ForceUploadataRepositoryFactory(context.applicationContext).also {
          INSTANCE = it
        }
      }
    }

    /**
     * A later getInstance builds a fresh instance with reset counters, but companion state such as
     * callback and isRunning is kept.
     */
    fun clearInstance() {
      INSTANCE = null
    }
  }

  private fun sendErrorTrace(data: String) {
    // USERID is read again from preferences on each error trace instead of using the cached uid.
    val uid =  _prefs.getString("USERID", "")?:""
    sendTrace(data, uid)
  }

  private fun createMessage(notification: DSNotification): Message {
    if (handlerTripNotification == null) {
      return Message()
    }
    // what carries the notification ordinal and arg1 the source type, so the receiver can tell
    // which service sent it.
    val msg = handlerTripNotification!!.obtainMessage(notification.ordinal)
    msg.arg1 = DSHandleType.TelraVioService.ordinal
    return msg
  }
}
