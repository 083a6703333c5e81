/*
 * Connects the signal service to the rest of the library through one instance. setInstance builds
 * that instance, starts DSSignalService with the stored session and receives the service's JSON
 * payloads through a Handler on the main looper. Each payload is routed by its type code.
 * Acknowledgements drive the connection state and the relogin counter. Data types are checked
 * against the stored apk id, passed to the listener and then saved through the repository on the
 * background dispatcher, where getObject later reads them back. setInstance must run first,
 * because prepare, the handler and the scope all depend on the fields it fills.
 */
package com.telravio.dscore.factories

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import com.telravio.dscore.data.signal.SignalDataSourceDb
import com.telravio.dscore.data.signal.responses.DSAchievementResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitActivitiesResponse
import com.telravio.dscore.data.signal.responses.DSBiscuitScoreResponse
import com.telravio.dscore.data.signal.responses.DSHomeInsightResponse
import com.telravio.dscore.data.signal.responses.DSLastTripResponse
import com.telravio.dscore.data.signal.responses.DSLevelUpResponse
import com.telravio.dscore.data.signal.responses.DSMissionCompletedResponse
import com.telravio.dscore.data.signal.responses.DSSmartCoinResponse
import com.telravio.dscore.data.signal.responses.DSSmartMileResponse
import com.telravio.dscore.interfaces.signal.DSSignalManagerInterface
import com.telravio.dscore.interfaces.usecasesrepository.UserUseCasesRepository
import com.telravio.dscore.lifecycle.AppStatus
import com.telravio.dscore.lifecycle.ForegroundBackgroundListener
import com.telravio.dscore.lifecycle.StatusApp
import com.telravio.dscore.repositories.SignalRepository
import com.telravio.dscore.signal.DSSignalService
import com.telravio.dscore.signal.enums.DSSignalErrors
import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dscore.signal.enums.DSSignalTypes
import com.telravio.dscore.signal.enums.SignalTypes
import com.telravio.dscore.utils.DispatcherProviderI
import com.telravio.dscore.utils.MAX_RETRIES_SIGNAL
import com.telravio.dscore.utils.generateSignalResultError
import com.telravio.dsnetworking.enums.DSErrors
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements Handler.Callback so that service messages arrive in handleMessage, and StatusApp so
 * that ForegroundBackgroundListener can start or stop the service as the app changes state.
 */
class SignalFactory private constructor(private val mContext: Context) : Handler.Callback , StatusApp {

    /**
     * Counts relogin attempts since the last OK acknowledgement. logicReloginSignal compares it
     * with MAX_RETRIES_SIGNAL, and only an OK status sets it back to zero.
     */
    private var numRelogins = 0
    /**
     * setInstance assigns this before calling prepare. Every background hop uses it, and reading a
     * lateinit before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var dispatcherProvider: DispatcherProviderI

    /**
     * Reread from the IDVERSION preference on every prepare. An incoming data payload is kept only
     * when its apkid equals this value read as an integer.
     */
    private lateinit var apkKey : String

    /**
     * Returns at once: the stop runs later, first launched on myScope and then moved to the
     * background dispatcher.
     */
    fun stopSignalService(){
        myScope.launch {
            withContext(dispatcherProvider.background){ stopService() }
        }
    }

    /**
     * Reads the last saved payload of the requested type from the repository. A null repository
     * (setInstance not yet run) and a null read both return a DS_UNHANDLED_ERROR result, so the
     * caller never receives null.
     */
    suspend fun getObject(type: DSSignalTypes): DSSignalResult {
        val localRepository = repository ?: return generateSignalResultError(DSErrors.DS_UNHANDLED_ERROR)
        // This when returns a value and has no else branch, so it must cover every DSSignalTypes
        // case. A new type will not compile until it gets a branch here.
        val result = when(type){
            DSSignalTypes.ACHIEVEMENT -> localRepository.getAchievements()
            DSSignalTypes.BISCUIT_ACTIVITY -> localRepository.getBiscuitActivity()
            DSSignalTypes.BISCUIT_SCORE -> localRepository.getBiscuitScore()
            DSSignalTypes.LAST_TRIP_INFO -> localRepository.getLasTrip()
            DSSignalTypes.SMARTCOINS -> localRepository.getSmartcoins()
            DSSignalTypes.SMARTMILES -> localRepository.getSmartMiles()
            DSSignalTypes.INSIGHT -> localRepository.getInsight()
            DSSignalTypes.MISSION_COMPLETE -> localRepository.getMissionCompleted()
            DSSignalTypes.LEVEL_UP -> localRepository.getLevelUp()
        }
        return result ?: generateSignalResultError(DSErrors.DS_UNHANDLED_ERROR)
    }

    /**
     * setInstance creates this scope on the main dispatcher. Each launch switches to the
     * background dispatcher with withContext, so only the launch itself runs on main.
     */
    private lateinit var myScope: CoroutineScope

    ///////////////////
    // INIT HANDLER //
    /////////////////
    //##############################################################################//
    //##############################################################################//
    //#######################   INIT HANDLER   ####################################//
    //##############################################################################//
    //##############################################################################//

    companion object {
        /**
         * Volatile so that getInstace, called from another thread, sees the instance published by
         * the synchronized setInstance.
         */
        @Volatile
        var INSTANCE: SignalFactory? = null

        lateinit var timer : Timer

        /**
         * Shared at companion level. Each prepare replaces it with a new Handler and passes that
         * same handler to DSSignalService.
         */
        private lateinit var handlerSignal: Handler

        internal val TAG = SignalFactory::class.java.simpleName

        internal var userRepository: UserUseCasesRepository? = null

        /**
         * Readable from outside but assigned only in setInstance. It stays null until then, and
         * getObject treats null as an error.
         */
        var repository: SignalRepository? = null
            private set

        /**
         * If an instance already exists, it is returned unchanged and the new context, listener
         * and dispatchers are ignored. Otherwise this sets the service listener, builds the
         * repository on top of the database source, and fills dispatcherProvider and myScope
         * before prepare, which uses both. Synchronized so that two concurrent callers cannot
         * build two instances.
         */
        @JvmStatic
        @Synchronized
        internal fun setInstance(context: Context 
            , user: UserUseCasesRepository
            , listener: DSSignalManagerInterface
            , dpI: DispatcherProviderI): SignalFactory {

                INSTANCE?.also { return it }
                Log.i(TAG, "SignalFactory setInstance")

                val mInstance = SignalFactory(context)

                val dataSourceDb = SignalDataSourceDb(context)
                DSSignalService.listenerSignal = listener
                userRepository = user

            repository = SignalRepository(dataSourceDb)
                INSTANCE = mInstance

                mInstance.dispatcherProvider = dpI
                mInstance.myScope = CoroutineScope(dpI.main)
                mInstance.prepare()
                // Registered after prepare, so later foreground and background changes reach
                // statusApp.
                ForegroundBackgroundListener.setListener(INSTANCE as StatusApp)

                return mInstance
        }

        /**
         * Returns null before setInstance has run and after reset.
         */
        fun getInstace(): SignalFactory? {
            return INSTANCE
        }
    }

    /**
     * Runs at first setup, after an unexpected status, on each relogin and when the app returns to
     * the foreground while disconnected. Each run rereads apkKey, builds a new Handler on the main
     * looper so messages are processed on the main thread, and starts the session setup in the
     * background.
     */
    private fun prepare(){
        val helperDR = PreferenceFactory.getPreference()
        apkKey = helperDR?.getString("IDVERSION", "")!!
        Log.e("LOG_SIGNAL", "prepare SIGNALFACTORY for $apkKey")
        handlerSignal = Handler(mContext.mainLooper,this)
        // Messages that DSSignalService sends to this handler are passed to handleMessage, because
        // this instance is the handler's callback.
        DSSignalService.handlerSignalNotification = handlerSignal
        myScope.launch {
            withContext(dispatcherProvider.background){
                // Starts the signal service with the stored session of the user
                PrepareSessionCoroutine(this@SignalFactory)()
            }
        }
    }

    /**
     * Mirrors DSSignalService's connection flag, which disconnectSignalR clears.
     */
    internal fun isAlive(): Boolean{
        return DSSignalService.isConnectedToSignal
    }

    /**
     * Passes the user id and token to the service as the extras key_uuid and key_token.
     */
    internal fun startService(token : String, userId : String) {
        val mSignalService = Intent(mContext, DSSignalService::class.java)
        mSignalService.putExtra("key_uuid", userId)
        mSignalService.putExtra("key_token", token)
        mContext.startService(mSignalService)
    }

    /**
     * Sends the stop request only while the connection flag is set.
     */
    internal fun stopService() {
        val mSignalService = Intent(mContext, DSSignalService::class.java)
        if (isAlive())
            mContext.stopService(mSignalService)
    }

    ///////////////////
    // RECEIVE DATA //
    /////////////////
    //##############################################################################//
    //##############################################################################//
    //#######################   RECEIVE DATA   #####################################//
    //##############################################################################//
    //##############################################################################//

    override fun handleMessage(msg: Message): Boolean {
        // msg.obj must be a JsonElement, otherwise the cast throws. Returning true tells Handler
        // the message is fully handled.
        dataProcess(msg.obj as JsonElement)
        return true
    }

    /**
     * Expects a payload shaped like {"A":[{"t":type,"d":{...}}]} and reads only the first element
     * of A. For an acknowledgement, d holds {"c":status}. For a data type, the whole d object goes
     * to sendAndSaveData along with the raw type code.
     */
    private fun dataProcess(jsonResponse: JsonElement) {
        val mainObject = jsonResponse.asJsonObject.get("A").asJsonArray[0].asJsonObject
        val typeBean = mainObject.get("t").asInt
        val sType = SignalTypes(typeBean)

        // Any type code not listed here falls into else and is dropped without logging.
        when(sType){
            SignalTypes.ACK_OK -> {
                val status = mainObject.get("d").asJsonObject.get("c").asInt
                fixConnectionProblem(status)
            }
            SignalTypes.ACK_KO -> {
                val status = mainObject.get("d").asJsonObject.get("c").asInt
                fixConnectionProblem(status)
            }
            SignalTypes.ACHIEVEMENT,
            SignalTypes.BISCUIT_ACTIVITY,
            SignalTypes.SMARTCOINS,
            SignalTypes.BISCUIT_SCORE,
            SignalTypes.LAST_TRIP_INFO,
            SignalTypes.SMARTMILES,
            SignalTypes.INSIGHT,
            SignalTypes.MISSION_COMPLETE,
            SignalTypes.LEVEL_UP -> {
                val whatObject = mainObject.getAsJsonObject("d")
                sendAndSaveData(typeBean, whatObject)
            }
            else -> {}
        }
    }

    /**
     * OK clears the relogin counter. A token error first tears down the connection and then
     * retries. INVALID_JSON retries without a teardown. Any other status tears down and calls
     * prepare directly, bypassing the counter, so such statuses never lead to invalidSession.
     */
    private fun fixConnectionProblem(status: Int){
        val error = DSSignalErrors(status)

        when(error){
            DSSignalErrors.OK -> {
                numRelogins = 0
                Log.i(TAG, "OK Connection to Signal")
            }
            DSSignalErrors.EXPIRED_TOKEN -> {
                Log.i(TAG, "EXPIRED_TOKEN")
                stopSignal()
                logicReloginSignal(error)
            }
            DSSignalErrors.INVALID_TOKEN -> {
                Log.i(TAG, "INVALID_TOKEN")
                stopSignal()
                logicReloginSignal(error)
            }
            DSSignalErrors.INVALID_JSON ->{
                logicReloginSignal(error)
            }
            else -> {
                Log.i(TAG, "UNEXPECTED ----- LOL")
                stopSignal()
                prepare()
            }
        }
    }

    private fun logicReloginSignal(error: DSSignalErrors){
        // Allows up to four relogin attempts, each rerunning prepare() to restart the service with
        // the stored session. The fifth failure stops the service and reports an invalid session,
        // but only for token errors. numRelogins is reset only by an OK status.
        if (numRelogins < MAX_RETRIES_SIGNAL){
            numRelogins += 1
            // Each retry runs prepare on GlobalScope with the IO dispatcher, outside myScope.
            GlobalScope.launch(Dispatchers.IO) {
                prepare()
            }
        } else {
            stopService()

            when(error){
                DSSignalErrors.EXPIRED_TOKEN -> {
                    DSSignalService.listenerSignal?.invalidSession(DSErrors.DS_INVALID_SESSION)
                    Log.i(TAG, "EXPIRED_TOKEN")
                }
                DSSignalErrors.INVALID_TOKEN -> {
                    DSSignalService.listenerSignal?.invalidSession(DSErrors.DS_INVALID_SESSION)
                    Log.i(TAG, "INVALID_TOKEN")
                }
                else -> {}
            }
        }
    }

    /**
     * Clears the connection flag and cancels the service timer first, then shuts down the hub
     * connection.
     */
    private fun stopSignal() {
        disconnectSignalR()
        disconnectHub()
    }

    /**
     * Once the flag is cleared, isAlive reports false, so a later ON_START in statusApp calls
     * prepare again.
     */
    private fun disconnectSignalR() {
        DSSignalService.isConnectedToSignal = false
        if (DSSignalService.timer != null) {
            DSSignalService.timer?.cancel()
        }
    }

    /**
     * Calls disconnect and then stop on the hub connection, each only when the connection is
     * non-null.
     */
    private fun disconnectHub() {
        if (DSSignalService.mHubConnection != null) {
            DSSignalService.mHubConnection?.disconnect()
        }
        if (DSSignalService.mHubConnection != null) {
            DSSignalService.mHubConnection?.stop()
        }
    }

    /**
     * Process json from signal
     */
    internal fun processAchievements(achievements: JsonArray): List<DSAchievementResponse>{
        // isBig is set to the same value on every item: true only when the array holds more than
        // one entry. For example, three achievements give three items with isBig true, one gives a
        // single item with isBig false, and an empty array gives an empty list.
        val multipleAchievements = achievements.size() > 1
        val gson = Gson()
        val resultList = mutableListOf<DSAchievementResponse>()
        for (item in achievements){
            val achievementItem = gson.fromJson(item, DSAchievementResponse::class.java)
            achievementItem.isBig = multipleAchievements
            resultList.add(achievementItem)
        }
        return resultList
    }

    ///////////////////
    // RECEIVE DATA //
    /////////////////
    //##############################################################################//
    //##############################################################################//
    //#######################   RECEIVE DATA   #####################################//
    //##############################################################################//
    //##############################################################################//

    private fun sendAndSaveData(typeBean: Int, whatObject: JsonObject) {
        // Drops the payload, logging it, unless its apkid matches apkKey. When it matches, each
        // type is parsed with Gson into its response class and passed to the listener right away
        // on the main thread, and only then saved in the background. Because the save is launched
        // rather than awaited, a getObject call made right after the callback can still return the
        // earlier saved value.
        val gson = Gson()

        val responseApkId = whatObject.getAsJsonPrimitive("apkid")

        // For example, with apkKey "12", a payload with apkid 12 is processed and one with apkid
        // 13 is only logged.
        if(apkKey.toInt() == responseApkId.asInt ){

            Log.e("LOG_SIGNAL", "SAME apk id (DIFF) $responseApkId and $apkKey")
            when(SignalTypes(typeBean)){
                SignalTypes.ACHIEVEMENT -> {
                    // Unlike the other branches, achievements are passed on as the raw JsonArray.
                    // The save coroutine also receives this factory.
                    val achievements = whatObject.getAsJsonArray("ac")
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.ACHIEVEMENT, achievements))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveAchievementsCoroutine(this@SignalFactory, achievements)() }
                    }
                }
                SignalTypes.BISCUIT_ACTIVITY -> {
                    val lastTripObj = gson.fromJson(whatObject, DSBiscuitActivitiesResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.BISCUIT_ACTIVITY, lastTripObj))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveBiscuitActivityCoroutine(lastTripObj)() }
                    }

                }
                SignalTypes.SMARTCOINS -> {
                    val msm = gson.fromJson(whatObject, DSSmartCoinResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.SMARTCOINS, msm))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveSmartCoinCoroutine(msm)() }
                    }
                }
                SignalTypes.BISCUIT_SCORE -> {
                    val score = gson.fromJson(whatObject, DSBiscuitScoreResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.BISCUIT_SCORE, score))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveBiscuitScoreCoroutine(score)() }
                    }
                }
                SignalTypes.LAST_TRIP_INFO -> {
                    val receivedObj = gson.fromJson(whatObject, DSLastTripResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.LAST_TRIP_INFO, receivedObj))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveLastTripCoroutine(receivedObj)() }
                    }
                }
                SignalTypes.SMARTMILES -> {
                    val sm = gson.fromJson(whatObject, DSSmartMileResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.SMARTMILES, sm))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveSmartMileCoroutine(sm)() }
                    }
                }
                SignalTypes.INSIGHT -> {
                    val insightObj = gson.fromJson(whatObject, DSHomeInsightResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.INSIGHT, insightObj))
                    myScope.launch {
                        // The insight branch is the only one that hands its object to sendInsight
                        // instead of a Save coroutine.
                        withContext(dispatcherProvider.background){ sendInsight(insightObj) }
                    }
                }
                SignalTypes.MISSION_COMPLETE -> {
                    val missionCompletedObj = gson.fromJson(whatObject, DSMissionCompletedResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.MISSION_COMPLETE, missionCompletedObj))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveMissionCompletedCoroutine(missionCompletedObj)() }
                    }
                }
                SignalTypes.LEVEL_UP -> {
                    val levelUpObj = gson.fromJson(whatObject, DSLevelUpResponse::class.java)
                    DSSignalService.listenerSignal?.onSignalReceived(DSSignalResult.Success(DSSignalTypes.LEVEL_UP, levelUpObj))
                    myScope.launch {
                        withContext(dispatcherProvider.background){ SaveLevelUpCoroutine(levelUpObj)() }
                    }
                }
                else -> {}
            }
        } else {
            Log.e("LOG_SIGNAL", "Wrong apk id (DIFF) $responseApkId and $apkKey")
        }
    }

    /**
     * ON_STOP stops the service. ON_START runs prepare only when isAlive reports no connection, so
     * a connection that is still live is not restarted. Other statuses are ignored.
     */
    override fun statusApp(status: AppStatus) {
        if (status == AppStatus.ON_STOP)
            stopService()
        else if (status == AppStatus.ON_START) {
            if(!isAlive())
                prepare()
        }
    }

    /**
     * Clears only INSTANCE. The repository, listener and handler keep their values until the next
     * setInstance builds a new instance and replaces them.
     */
    fun reset(){
        SignalFactory.INSTANCE = null
    }
}
