/*
 * Acts as the single entry point of the SDK core: a process-wide singleton, created once through
 * inicialize, that gets each feature factory ready with the caller's context. Most suspend methods
 * then forward their request to the repository held by the matching factory. When that repository
 * is null, they return the error DSResult from generateResultError instead of throwing. Signal
 * calls go through SignalFactory, which is only available after setSignalComunnication succeeds,
 * and that step needs UserFactory.repository to be present. The lifecycle listener lives in the
 * companion object, so it is shared by the whole process rather than tied to one instance.
 */
package com.telravio.dscore.managers

import android.content.Context

import com.telravio.dscore.data.collectives.requests.DSCountryRequest
import com.telravio.dscore.data.collectives.requests.DSDiscoveryGroupRequest
import com.telravio.dscore.data.collectives.requests.DSGroupRequest
import com.telravio.dscore.data.collectives.requests.DSPositionRequest
import com.telravio.dscore.data.collectives.requests.DSValidateGroupRequest
import com.telravio.dscore.data.common.request.DSValidationUserAutowinRequest
import com.telravio.dscore.data.common.request.DSValidationUserChallengeRequest
import com.telravio.dscore.data.config.requests.DSAssistanceRequest
import com.telravio.dscore.data.config.requests.DSGeneralSettingsRequest
import com.telravio.dscore.data.config.requests.DSNotificationSettingsRequest
import com.telravio.dscore.data.config.requests.DSPhoneSettingsRequest
import com.telravio.dscore.data.config.requests.DSSetAssistanceRequest
import com.telravio.dscore.data.config.requests.DSUserAddressRequest
import com.telravio.dscore.data.config.requests.DSVitRequest
import com.telravio.dscore.data.config.requests.DsAcceptTermsAndConditionsRequest
import com.telravio.dscore.data.logs.requests.DSLogRequest
import com.telravio.dscore.data.metrics.requests.DSMetricsRequest
import com.telravio.dscore.data.mission.request.DSMissionRequest
import com.telravio.dscore.data.trip.requests.DSDailyMapsRequest
import com.telravio.dscore.data.trip.requests.DSDiscrepancyRequest
import com.telravio.dscore.data.trip.requests.DSMarkAsSeenRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailByOriginalIdRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailRequest
import com.telravio.dscore.data.trip.requests.DSTripsApkRequest
import com.telravio.dscore.data.trip.requests.DSUserVoteRequest
import com.telravio.dscore.data.user.DSUserSession
import com.telravio.dscore.data.user.requests.DSAnonymousRequest
import com.telravio.dscore.data.user.requests.DSForgottenPasswordRequest
import com.telravio.dscore.data.user.requests.DSThirdPartyRequest
import com.telravio.dscore.data.user.requests.DSUploadProfileImageRequest
import com.telravio.dscore.data.user.requests.DSUserProfileRequest
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.factories.ChallengeFactory
import com.telravio.dscore.factories.CollectivesFactory
import com.telravio.dscore.factories.CommonFactory
import com.telravio.dscore.factories.ConfigFactory
import com.telravio.dscore.factories.LogsFactory
import com.telravio.dscore.factories.MetricsFactory
import com.telravio.dscore.factories.MissionFactory
import com.telravio.dscore.factories.PreferenceFactory
import com.telravio.dscore.factories.SignalFactory
import com.telravio.dscore.factories.TripFactory
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.factories.VehiclesFactory
import com.telravio.dscore.interfaces.signal.DSSignalManagerInterface
import com.telravio.dscore.lifecycle.AppStatus
import com.telravio.dscore.lifecycle.ForegroundBackgroundListener
import com.telravio.dscore.signal.SignalDispatcherProvider
import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dscore.signal.enums.DSSignalTypes
import com.telravio.dscore.utils.generateResultError
import com.telravio.dscore.utils.generateSignalResultError
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.utils.DSLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so inicialize is the only way to build an instance; it passes the
 * application context, which mContext then holds for the network calls made in defineLog and for
 * setSignalComunnication.
 */
class DSCoreManager private constructor(internal val mContext: Context){


    companion object{
        private const val TAG = "TAG.DSCORE.DSCoreManager"
        @Volatile private var instance: DSCoreManager? = null
        /**
         * Lives in the companion rather than on the instance, so a listener set through
         * addLifeCycle is shared by every caller and stays until another call replaces it.
         */
        private var lifecycleClass: ForegroundBackgroundListener?  = null

        /**
         * Only reads the stored singleton and never creates one, so it returns null until
         * inicialize has completed.
         */
        fun getInstance() = instance

        /**
         * Once an instance exists, later calls return it unchanged and ignore the context they
         * pass. Each factory's getInstance receives the context exactly as given, while the
         * manager itself keeps context.applicationContext.
         */
        @JvmStatic @Synchronized fun inicialize(context: Context): DSCoreManager {

            DSLogger.i(TAG, "getInstance")

            // A non-null instance is returned straight away; otherwise the block builds the
            // manager and stores it through also, so a second call finds it set.
            return instance ?: synchronized(this) {

                DSLogger.i(TAG, "getInstance NOT NULL")

                //we create instances
                DSCoreManager(context.applicationContext).apply {
                    // All of these factory calls finish inside apply, before the instance is
                    // assigned, so no caller can obtain the manager through getInstance while this
                    // setup is still running.
                    PreferenceFactory.getInstance(context)
                    UserFactory.getInstance(context)
                    TripFactory.getInstance(context)
                    CommonFactory.getInstance(context)
                    ChallengeFactory.getInstance(context)
                    CollectivesFactory.getInstance(context)
                    ConfigFactory.getInstance(context)
                    LogsFactory.getInstance(context)
                    MetricsFactory.getInstance(context)
                    VehiclesFactory.getInstance(context)
                    MissionFactory.getInstance(context)
                }.also { instance = it }
            }
        }
    }


    /**
     * withContext suspends the caller until configureBlock returns on the IO dispatcher, so work
     * that depends on the apkKey configuration should run after this call resumes; exceptions from
     * configureBlock propagate to the caller.
     */
    suspend fun configure(apkKey: String) {

        withContext(Dispatchers.IO) { configureBlock(apkKey, this@DSCoreManager) }

    }



    /**
     * Overwrites any listener set before, since only one is kept.
     */
    fun addLifeCycle(cycle: ForegroundBackgroundListener){
        Companion.lifecycleClass = cycle
    }

    fun getLifeCycle(): ForegroundBackgroundListener? {
        return Companion.lifecycleClass
    }

    /**
     * Passes the flag to the networking singleton obtained with mContext, so it changes debug
     * output for every request that goes through that manager.
     */
    fun defineLog(debug : Boolean) {
        DSManagerNetwork.getInstance(mContext).showDebug(debug)
    }

    /**
     * Communication a Signal module.
     */


    fun setSignalComunnication(listener : DSSignalManagerInterface ): DSResult {

        // SignalFactory is built on top of the user repository, so this only succeeds after
        // UserFactory has a repository; otherwise the signal module stays unset and the error
        // result is returned.
        val repository = UserFactory.repository
        if(repository != null ){

            // A fresh SignalDispatcherProvider is created on each successful call and handed to
            // SignalFactory together with the manager's context and the caller's listener.
            SignalFactory.setInstance(mContext ,  repository, listener, SignalDispatcherProvider())
            return DSResult.Success("ok")

        }else{

            return generateResultError()

        }

    }


    suspend fun getSignalObject(type : DSSignalTypes): DSSignalResult {

        // getInstace returns null until setSignalComunnication has succeeded; in that case the
        // elvis returns the signal error result instead of a DSSignalResult from the signal
        // module.
        val result = SignalFactory.getInstace()?.getObject(type = type) ?: return generateSignalResultError()
        return result

    }





    /*
    Notificamos que la app se abrio cuando esta en background
     */
    fun startSignalCommunication() {
        // The safe call makes this a no-op when the signal module has not been set up yet, so
        // calling it early reports nothing.
        SignalFactory.getInstace()?.statusApp(AppStatus.ON_START)
    }

    fun resetSignal(){
        // Does nothing when the signal module is not set, like the status calls.
        SignalFactory.getInstace()?.reset()
    }



    /*
   Notificamos que la app se cerro cuando esta en background
    */
    fun stopSignalCommunication() {
        SignalFactory.getInstace()?.statusApp(AppStatus.ON_STOP)
    }


    /**
     * UserSession
     */



    suspend fun clearUserSession(){
        // Unlike most methods here, this returns nothing, so a missing repository is silently
        // ignored rather than reported as an error.
        UserFactory.repository?.clearUserSession()
    }



    suspend fun refreshSession(): DSResult{
        // The safe call yields null only when the repository is missing, since the repository
        // method returns a non-null DSResult; the elvis then returns the generic error. Every
        // forwarding method below follows this pattern.
        return UserFactory.repository?.refreshUserSession() ?: return generateResultError()
    }


    suspend fun getDsUserSession(): DSUserSession?{
        // Returns null both when no session exists and when the repository is missing, and the
        // caller cannot tell these cases apart.
        return UserFactory.repository?.getUserSession()
    }


    /**
     * User
     */


    suspend fun signInUpB2B(request: DSUserRequest ): DSResult{
        // Unlike signIn and signUp, this takes no isB2B or versionName arguments and passes only
        // the request.
        return UserFactory.repository?.signInUpB2B(request = request) ?: return generateResultError()
    }


    @JvmOverloads
    suspend fun signIn(request: DSUserRequest, isB2B : Boolean = false, versionName : String ="1.0"): DSResult{
        return UserFactory.repository?.signIn(request, isB2B, versionName) ?: return generateResultError()
    }

    @JvmOverloads
    suspend fun signUp(request: DSUserRequest, isB2B : Boolean = false, versionName : String ="1.0"): DSResult{
        // Same defaults as signIn, forwarded in the same order.
        return UserFactory.repository?.signUp(request, isB2B, versionName) ?: return generateResultError()
    }

    suspend fun accessAnonymous(request: DSAnonymousRequest): DSResult{
        return UserFactory.repository?.accessAnonymous(request = request) ?: return generateResultError()
    }



    suspend fun setPassword(request: DSForgottenPasswordRequest): DSResult{
        return UserFactory.repository?.setPassword(request = request) ?: return generateResultError()
    }


    suspend fun accessThirdParty(request: DSThirdPartyRequest): DSResult{
        return UserFactory.repository?.accessThirdParty(request = request) ?: return generateResultError()
    }

    suspend fun getUserProfile(): DSResult{
        // Reads the profile through the user repository; ConfigFactory has a separate getProfile
        // further down.
        return UserFactory.repository?.getUserProfile() ?: return generateResultError()
    }

    suspend fun setUserProfile(request: DSUserProfileRequest): DSResult{
        return UserFactory.repository?.setUserProfile(request = request) ?: return generateResultError()
    }


    suspend fun uploadPhoto(request: DSUploadProfileImageRequest): DSResult{
        return UserFactory.repository?.uploadPhoto(request = request) ?: return generateResultError()
    }


    suspend fun agreementsTermns(): DSResult{
        return UserFactory.repository?.agreementsTermns() ?: return generateResultError()
    }


    suspend fun deleteUser(): DSResult{
        return UserFactory.repository?.deleteUser() ?: return generateResultError()
    }



    /**
     * Trip
     */


    suspend fun getTrips(request : DSTripsApkRequest): DSResult{
        // Trip calls all go through TripFactory.repository and share the same null-repository
        // fallback.
        return TripFactory.repository?.getTrips(request = request) ?: return generateResultError()
    }


    suspend fun getTripsPayd(request : DSTripsApkRequest): DSResult{
        // Takes the same request type as getTrips but calls a separate repository method.
        return TripFactory.repository?.getTripsPayd(request = request) ?: return generateResultError()
    }


    suspend fun getDetailTrip(request : DSTripDetailRequest): DSResult{
        return TripFactory.repository?.getTripDetail(request = request) ?: return generateResultError()
    }

    suspend fun getDailyMaps(request : DSDailyMapsRequest): DSResult{
        return TripFactory.repository?.getDailyMaps(request = request) ?: return generateResultError()
    }


    suspend fun markAllMonthAsSeen(request : DSMarkAsSeenRequest): DSResult{
        return TripFactory.repository?.markAllMonthAsSeen(request = request) ?: return generateResultError()
    }


    suspend fun getUnseenTripsIds(): DSResult{
        return TripFactory.repository?.getUnseenTripsIds() ?: return generateResultError()
    }


    suspend fun getTripsLast(request : BaseRequest): DSResult{
        return TripFactory.repository?.getTripsLast() ?: return generateResultError()
    }


    suspend fun setVote(request : DSUserVoteRequest): DSResult{
        // The public name differs from the repository call: setVote forwards to setInsightVote.
        return TripFactory.repository?.setInsightVote(request = request) ?: return generateResultError()
    }

    suspend fun getTripsDiscrepancy(request : DSDiscrepancyRequest): DSResult{
        return TripFactory.repository?.getTripsDiscrepancy(request = request) ?: return generateResultError()
    }

    suspend fun gestTripDetailByOriginalTripId(request : DSTripDetailByOriginalIdRequest): DSResult{
        // Passes the request to the repository method of the same name.
        return TripFactory.repository?.gestTripDetailByOriginalTripId(request = request) ?: return generateResultError()
    }

    /**
     * Collectives
     */

    suspend fun setTemporalyCountryById(request : DSCountryRequest): DSResult{
        // Collective calls use CollectivesFactory.repository and pass the request positionally.
        return CollectivesFactory.repository?.setTemporalyCountryById(request) ?: return generateResultError()
    }


    suspend fun setTemporalyCountry(request : DSPositionRequest): DSResult{
        // setTemporalyCountry and setDefaultRegistrationCountry both take a DSPositionRequest but
        // call separate repository methods.
        return CollectivesFactory.repository?.setTemporalyCountry(request) ?: return generateResultError()
    }

    suspend fun setDefaultRegistrationCountry(request : DSPositionRequest): DSResult{
        return CollectivesFactory.repository?.setDefaultRegistrationCountry(request) ?: return generateResultError()
    }

    suspend fun addUserToDefaultCountry(request : DSCountryRequest): DSResult{
        return CollectivesFactory.repository?.addUserToDefaultCountry(request) ?: return generateResultError()
    }

    suspend fun validateGroup(request : DSDiscoveryGroupRequest): DSResult{
        return CollectivesFactory.repository?.validateGroup(request) ?: return generateResultError()
    }

    suspend fun removeUser(request : DSGroupRequest): DSResult{
        return CollectivesFactory.repository?.removeUser(request) ?: return generateResultError()
    }


    suspend fun validateUser(request : DSValidateGroupRequest): DSResult{
        return CollectivesFactory.repository?.validateUser(request) ?: return generateResultError()
    }

    suspend fun getGroups(): DSResult{
        return CollectivesFactory.repository?.getGroups() ?: return generateResultError()
    }

    /**
     * Config
     */

    suspend fun getConfig(): DSResult{
        // Config calls go through ConfigFactory.repository, which inicialize gets ready alongside
        // the other factories.
        return ConfigFactory.repository?.getConfig() ?: return generateResultError()
    }

    suspend fun getProfile(): DSResult{
        return ConfigFactory.repository?.getProfile() ?: return generateResultError()
    }


    suspend fun getAssistance(request : DSAssistanceRequest): DSResult{
        return ConfigFactory.repository?.getAssistance(request = request) ?: return generateResultError()
    }


    suspend fun setAssistance(request : DSSetAssistanceRequest): DSResult{
        return ConfigFactory.repository?.setAssistance(request = request) ?: return generateResultError()
    }

    suspend fun setVit(request : DSVitRequest): DSResult{
        return ConfigFactory.repository?.setVit(request = request) ?: return generateResultError()
    }

    suspend fun setGeneralSettings(request : DSGeneralSettingsRequest): DSResult{
        return ConfigFactory.repository?.setGeneralSettings(request = request) ?: return generateResultError()
    }

    suspend fun setNotificationSettings(request : DSNotificationSettingsRequest): DSResult{
        return ConfigFactory.repository?.setNotificationSettings(request = request) ?: return generateResultError()
    }


    suspend fun getSettings(): DSResult{
        return ConfigFactory.repository?.getSettings() ?: return generateResultError()
    }

    suspend fun setPhoneSettings(request : DSPhoneSettingsRequest): DSResult{
        return ConfigFactory.repository?.setPhoneSettings(request = request) ?: return generateResultError()
    }

    suspend fun setUserAddress(request : DSUserAddressRequest): DSResult{
        return ConfigFactory.repository?.setUserAddress(request = request) ?: return generateResultError()
    }

    suspend fun getTermsAndConditions(): DSResult{
        return ConfigFactory.repository?.getTermsAndConditions() ?: return generateResultError()
    }

    suspend fun acceptTermsAndConditions(request : DsAcceptTermsAndConditionsRequest): DSResult{
        return ConfigFactory.repository?.acceptTermsAndConditions(request = request) ?: return generateResultError()
    }




    /**
     * Logs
     */
    suspend fun logError(request : DSLogRequest): DSResult{
        // Sending a log also returns a DSResult, so a missing logs repository shows up as the
        // generic error rather than failing silently.
        return LogsFactory.repository?.logError(request = request) ?: return generateResultError()
    }



    /**
     * Metrics
     */

    suspend fun getMetrics(request : DSMetricsRequest): DSResult{
        // Metrics calls go through MetricsFactory.repository.
        return MetricsFactory.repository?.getMetrics(request = request) ?: return generateResultError()
    }


    suspend fun getMetricsScore(request : DSMetricsRequest): DSResult{
        // The public name differs from the repository call: this forwards the same
        // DSMetricsRequest type to getScore.
        return MetricsFactory.repository?.getScore(request = request) ?: return generateResultError()
    }

    /**
     *  Vehicles
     */

    suspend fun getFindMyCar(): DSResult{
        // Takes no request and forwards to the vehicles repository.
        return VehiclesFactory.repository?.getFindMyCar() ?: return generateResultError()
    }

    /**
     *  Challenge
     */


    suspend fun getUserChallenges(): DSResult{
        // Challenge calls are routed through CommonFactory.repository; ChallengeFactory is only
        // touched during inicialize.
        return CommonFactory.repository?.getUserChallenges() ?: return generateResultError()
    }

    suspend fun getChallenges(): DSResult{
        return CommonFactory.repository?.getChallenges() ?: return generateResultError()
    }


    suspend fun getChallengePayd(timeOffset: Int): DSResult{
        // timeOffset is passed through unchanged.
        return CommonFactory.repository?.getChallengePayd(timeOffset) ?: return generateResultError()
    }

    suspend fun validateUserChallenge(request : DSValidationUserChallengeRequest): DSResult{
        // The public name differs from the repository call: this forwards to
        // validateUserChallengeByApk.
        return CommonFactory.repository?.validateUserChallengeByApk(request) ?: return generateResultError()
    }

    suspend fun validateUserAutowin(request : DSValidationUserAutowinRequest): DSResult{
        // Forwards the autowin request to the repository method of the same name.
        return CommonFactory.repository?.validateUserAutowin(request) ?: return generateResultError()
    }


    /**
     * Mission
     */

    suspend fun addUserToMission(request : DSMissionRequest): DSResult{
        // Mission calls go through MissionFactory.repository, the last factory that inicialize
        // sets up.
        return MissionFactory.repository?.addUserToMission(request) ?: return generateResultError()
    }


    suspend fun getMissionsLevelHistory(): DSResult{
        return MissionFactory.repository?.getMissionsLevelHistory() ?: return generateResultError()
    }


    suspend fun getAllMissionsByApk(): DSResult{
        return MissionFactory.repository?.getAllMissionsByApk() ?: return generateResultError()
    }


    suspend fun getCurrentMissionsHomeByApk(): DSResult{
        return MissionFactory.repository?.getCurrentMissionsHomeByApk() ?: return generateResultError()
    }

    suspend fun getMissionDetail(request : DSMissionRequest): DSResult{
        // Uses the same DSMissionRequest type as addUserToMission and returns the generic error
        // when the mission repository is missing.
        return MissionFactory.repository?.getMissionDetail(request) ?: return generateResultError()
    }

}
