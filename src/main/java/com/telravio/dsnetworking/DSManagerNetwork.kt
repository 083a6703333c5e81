/*
 * Provides one shared entry point to the networking layer: getInstance builds a single
 * DSManagerNetwork and keeps the application Context. Every call after that returns the same
 * object. showDebug and isPro pass their settings to the top-level helpers prepareShowLog and
 * setServer. Every other method is a suspend function that hands its argument to one repository
 * object and returns that repository's DSResult unchanged. None of these methods reads mContext or
 * keeps any state of its own, so the instance holds only the stored Context.
 */
package com.telravio.dsnetworking

import android.content.Context
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.repositories.AccountRepository
import com.telravio.dsnetworking.repositories.ChallengeRepository
import com.telravio.dsnetworking.repositories.CollectivesRepository
import com.telravio.dsnetworking.repositories.CommonRepository
import com.telravio.dsnetworking.repositories.ConfigRepository
import com.telravio.dsnetworking.repositories.LogsRepository
import com.telravio.dsnetworking.repositories.MetricsRepository
import com.telravio.dsnetworking.repositories.MissionsRepository
import com.telravio.dsnetworking.repositories.SmartMilesRepository
import com.telravio.dsnetworking.repositories.TripsRepository
import com.telravio.dsnetworking.repositories.VehiclesRepository
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.account.AnonymousRequest
import com.telravio.dsnetworking.requests.account.ForgottenPasswordRequest
import com.telravio.dsnetworking.requests.account.UserB2BRequest
import com.telravio.dsnetworking.requests.account.UserRequest
import com.telravio.dsnetworking.requests.challenge.SubscribeChallengeRequest
import com.telravio.dsnetworking.requests.challenge.UnlockChallengeRequest
import com.telravio.dsnetworking.requests.collectives.CountryRequest
import com.telravio.dsnetworking.requests.collectives.DiscoveryGroupRequest
import com.telravio.dsnetworking.requests.collectives.GroupRequest
import com.telravio.dsnetworking.requests.collectives.PositionRequest
import com.telravio.dsnetworking.requests.collectives.ValidateGroupRequest
import com.telravio.dsnetworking.requests.commons.ValidateChallengeRequest
import com.telravio.dsnetworking.requests.commons.ValidateUserAutowinRequest
import com.telravio.dsnetworking.requests.config.AcceptTermsAndConditionsRequest
import com.telravio.dsnetworking.requests.config.AssistanceRequest
import com.telravio.dsnetworking.requests.config.GeneralSettingsRequest
import com.telravio.dsnetworking.requests.config.NotificationSettingsRequest
import com.telravio.dsnetworking.requests.config.PhoneSettingsRequest
import com.telravio.dsnetworking.requests.config.SetAssistanceRequest
import com.telravio.dsnetworking.requests.config.UploadProfileImageRequest
import com.telravio.dsnetworking.requests.config.UserAddressRequest
import com.telravio.dsnetworking.requests.config.UserProfileRequest
import com.telravio.dsnetworking.requests.config.VitRequest
import com.telravio.dsnetworking.requests.logs.LogRequest
import com.telravio.dsnetworking.requests.metrics.MetricsRequest
import com.telravio.dsnetworking.requests.missions.MissionRequest
import com.telravio.dsnetworking.requests.smartmiles.SmartMilesHistoryRequest
import com.telravio.dsnetworking.requests.trips.DailyMapsRequest
import com.telravio.dsnetworking.requests.trips.DiscrepancyRequest
import com.telravio.dsnetworking.requests.trips.MarkAsSeenRequest
import com.telravio.dsnetworking.requests.trips.TripDetailRequest
import com.telravio.dsnetworking.requests.trips.TripsApkRequest
import com.telravio.dsnetworking.requests.trips.TripsDetailByOriginalIdRequest
import com.telravio.dsnetworking.requests.trips.UserVoteRequest
import com.telravio.dsnetworking.utils.DSLogger
import com.telravio.dsnetworking.utils.prepareShowLog
import com.telravio.dsnetworking.utils.setServer

/**
 * The constructor is private, so the only way to create an instance is through the companion's
 * getInstance.
 */
class DSManagerNetwork private constructor(context: Context) {

    private val TAG = "TAG.NETWORKING.MANAGER"

    /**
     * Holds the application Context of whichever Context reached getInstance first. Contexts
     * passed on later calls are never stored.
     */
    val mContext: Context

    /**
     * The constructor parameter is not declared as a property, so this assignment is the only
     * place where the Context passed in is kept.
     */
    init {
        mContext = context
    }

    companion object {
        @Volatile
        private var instance: DSManagerNetwork? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DSManagerNetwork {
            // This logs on every call, including calls that only return the existing instance.
            DSLogger.i("DSManager", "getInstance")
            if (instance == null) {
                synchronized(this) {
                    // Only the first call that finds instance null creates the object. A later
                    // call with a different Context gets the existing instance back, and its
                    // Context is ignored.
                    if (instance == null) {
                        // If applicationContext returns null, the Context passed in is stored
                        // instead, so the constructor always receives a non-null value.
                        instance = DSManagerNetwork(context.applicationContext ?: context)
                    }
                }
            }
            // The !! cannot fail here, because the block above has just set instance if it was
            // null, and no code shown ever sets it back to null.
            return instance!!
        }
    }

    /**
     * The flag goes straight to prepareShowLog, and nothing in this class keeps it.
     */
    fun showDebug(debug: Boolean) {
        prepareShowLog(debug)
    }

    /**
     * This picks one of two base addresses and passes it to setServer. The manager passes no URL
     * to the repository calls below.
     */
    fun isPro(isPro: Boolean) {
        if (isPro) {
            // With true, the production address, which uses HTTPS, is passed to setServer.
            setServer("https://prod.example/api")
        } else {
            // With false, the staging address is passed, and it uses plain HTTP.
            setServer("http://staging.example/api")
        }
    }

    /**
     * The account methods all forward to AccountRepository. Several use a different name on this
     * side than on the repository side.
     */
    suspend fun getRegisterLoginB2B(request: UserB2BRequest): DSResult {
        return AccountRepository.getRegisterLoginB2B(request)
    }

    suspend fun getLogin(request: UserRequest): DSResult {
        return AccountRepository.getLogin(request)
    }

    suspend fun getRegister(request: UserRequest): DSResult {
        return AccountRepository.getRegister(request)
    }

    /**
     * setPassword forwards to AccountRepository.forgottenPassword, so the ForgottenPasswordRequest
     * decides what the server is asked to do.
     */
    suspend fun setPassword(request: ForgottenPasswordRequest): DSResult {
        return AccountRepository.forgottenPassword(request)
    }

    /**
     * getAnonymous calls getAnonymousRegister, passing the AnonymousRequest through without
     * changing it.
     */
    suspend fun getAnonymous(request: AnonymousRequest): DSResult {
        return AccountRepository.getAnonymousRegister(request)
    }

    /**
     * The public name agreementsTermns forwards to AccountRepository.agreementsTerms and accepts a
     * plain BaseRequest.
     */
    suspend fun agreementsTermns(request: BaseRequest): DSResult {
        return AccountRepository.agreementsTerms(request)
    }

    /**
     * deleteUser takes only a BaseRequest, so everything the server needs must already be in the
     * base request fields.
     */
    suspend fun deleteUser(request: BaseRequest): DSResult {
        return AccountRepository.deleteUser(request)
    }

    // region ConfigRepository
    suspend fun getConfig(apkKey: String): DSResult {
        // This is the only method here whose sole argument is a bare String key and not a request
        // object.
        return ConfigRepository.getConfig(apkKey)
    }

    suspend fun userProfile(request: BaseRequest): DSResult {
        // userProfile forwards to ConfigRepository.getProfile. setProfile, below, writes through a
        // separate UserProfileRequest type.
        return ConfigRepository.getProfile(request)
    }

    suspend fun setProfile(request: UserProfileRequest): DSResult {
        return ConfigRepository.setProfile(request)
    }

    suspend fun uploadPhoto(request: UploadProfileImageRequest): DSResult {
        // uploadPhoto forwards to ConfigRepository.setUploadImage, carrying an
        // UploadProfileImageRequest.
        return ConfigRepository.setUploadImage(request)
    }

    suspend fun getAssistance(request: AssistanceRequest): DSResult {
        return ConfigRepository.getAssistance(request)
    }

    suspend fun setAssistance(request: SetAssistanceRequest): DSResult {
        return ConfigRepository.setAssistance(request)
    }

    suspend fun setVit(request: VitRequest): DSResult {
        return ConfigRepository.setVit(request)
    }

    suspend fun setGeneralSettings(request: GeneralSettingsRequest): DSResult {
        return ConfigRepository.setGeneralSettings(request)
    }

    suspend fun setNotificationSettings(request: NotificationSettingsRequest): DSResult {
        return ConfigRepository.setNotificationSettings(request)
    }

    /**
     * getSettings reads the settings with a BaseRequest. The three set methods around it each take
     * their own request type.
     */
    suspend fun getSettings(request: BaseRequest): DSResult {
        return ConfigRepository.getSettings(request)
    }

    suspend fun setPhoneSettings(request: PhoneSettingsRequest): DSResult {
        return ConfigRepository.setPhoneSettings(request)
    }

    suspend fun setUserAddress(request: UserAddressRequest): DSResult {
        return ConfigRepository.setUserAddress(request)
    }

    suspend fun getTermsAndConditions(request: BaseRequest): DSResult {
        return ConfigRepository.getTermsAndConditions(request)
    }

    /**
     * Reading the terms takes only a BaseRequest, while accepting them needs an
     * AcceptTermsAndConditionsRequest.
     */
    suspend fun acceptTermsAndConditions(request: AcceptTermsAndConditionsRequest): DSResult {
        return ConfigRepository.acceptTermsAndConditions(request)
    }
    // endregion ConfigRepository

    // region CommonRepository
    suspend fun callCountries(request: BaseRequest): DSResult {
        // The CommonRepository methods take the "call" prefix here and "get" or "validate" on the
        // repository side.
        return CommonRepository.getCountries(request)
    }

    suspend fun callStates(request: BaseRequest): DSResult {
        return CommonRepository.getStates(request)
    }

    suspend fun callStatesFromCountry(request: CountryRequest): DSResult {
        // This variant narrows the states by country through CountryRequest. callStates, above,
        // takes only a BaseRequest.
        return CommonRepository.getStatesFromCountry(request)
    }

    suspend fun callUserChallenges(request: BaseRequest): DSResult {
        return CommonRepository.getUserChallenges(request)
    }

    suspend fun callChallengeByApk(request: BaseRequest): DSResult {
        return CommonRepository.getChallengeByApk(request)
    }

    suspend fun callValidateUserChallenge(request: ValidateChallengeRequest, token: String): DSResult {
        // The token is passed as its own argument next to the request, here and in
        // callValidateUserAutowin. It is not part of the request object.
        return CommonRepository.validateUserChallengeByApk(request, token)
    }

    suspend fun callValidateUserAutowin(request: ValidateUserAutowinRequest, token: String): DSResult {
        return CommonRepository.validateUserAutowin(request, token)
    }
    // endregion

    // region CollectivesRepository
    suspend fun callSetTemporalyCountryById(request: CountryRequest): DSResult {
        // The CollectivesRepository methods take CountryRequest, PositionRequest or group request
        // types, depending on whether a country id, a position or a group is sent.
        return CollectivesRepository.setTemporalyCountryById(request)
    }

    suspend fun callSetTemporalyCountry(request: PositionRequest): DSResult {
        // This uses the same PositionRequest type as callSetDefaultRegistrationCountry, but calls
        // a different repository method.
        return CollectivesRepository.setTemporalyCountry(request)
    }

    suspend fun callSetDefaultRegistrationCountry(request: PositionRequest): DSResult {
        return CollectivesRepository.setDefaultRegistrationCountry(request)
    }

    suspend fun callAddUserToDefaultCountry(request: CountryRequest): DSResult {
        return CollectivesRepository.addUserToDefaultCountry(request)
    }

    suspend fun callValidateGroup(request: DiscoveryGroupRequest): DSResult {
        // callValidateGroup takes a DiscoveryGroupRequest, while callValidateUser takes a
        // ValidateGroupRequest.
        return CollectivesRepository.validateGroup(request)
    }

    suspend fun callRemoveUser(request: GroupRequest): DSResult {
        return CollectivesRepository.removeUser(request)
    }

    suspend fun callValidateUser(request: ValidateGroupRequest): DSResult {
        return CollectivesRepository.validateUser(request)
    }

    suspend fun callGetGroups(request: BaseRequest): DSResult {
        return CollectivesRepository.getGroups(request)
    }
    // endregion CollectivesRepository

    // region Challenges
    suspend fun callChallengesPayd(timeOffset: Int, request: BaseRequest): DSResult {
        // timeOffset comes first here and is passed to getChallengePayd in the same position,
        // ahead of the request.
        return ChallengeRepository.getChallengePayd(timeOffset, request)
    }

    suspend fun callChallenges(request: BaseRequest): DSResult {
        return ChallengeRepository.getChallenges(request)
    }

    suspend fun callUnlockChallenge(request: UnlockChallengeRequest): DSResult {
        return ChallengeRepository.unlockChallenge(request)
    }

    suspend fun callAddUserToChallenge(request: SubscribeChallengeRequest): DSResult {
        // Subscribing to a challenge and unlocking one use separate request types and separate
        // repository methods.
        return ChallengeRepository.addUserToChallenge(request)
    }
    // endregion Challenges

    // region Logs
    suspend fun callLogError(request: LogRequest): DSResult {
        // Error logs are sent through LogsRepository and come back as a DSResult, like any other
        // call here.
        return LogsRepository.logError(request)
    }
    // endregion Logs

    // region Metrics
    suspend fun callMetrics(request: MetricsRequest): DSResult {
        return MetricsRepository.getMetrics(request)
    }

    suspend fun callMetricsScore(request: MetricsRequest): DSResult {
        // This takes the same MetricsRequest type as callMetrics, but calls getScore instead of
        // getMetrics.
        return MetricsRepository.getScore(request)
    }
    // endregion Metrics

    // region Trips
    suspend fun callMonthlyListPayd(request: TripsApkRequest): DSResult {
        // The Trips methods forward to TripsRepository. The two monthly-list calls share
        // TripsApkRequest and differ only in the repository method they reach.
        return TripsRepository.getMonthlyListPayd(request)
    }

    suspend fun callMonthlyListByAPK(request: TripsApkRequest): DSResult {
        return TripsRepository.getMonthlyListByAPK(request)
    }

    suspend fun callGetDailyMaps(request: DailyMapsRequest): DSResult {
        return TripsRepository.getDailyMaps(request)
    }

    suspend fun callGetUnseenTripsIds(request: BaseRequest):DSResult {
        // Unseen trip ids are fetched with only a BaseRequest. callMarkAllMonthAsSeen, below,
        // needs a MarkAsSeenRequest.
        return TripsRepository.getUnseenTripsIds(request)
    }

    suspend fun callMarkAllMonthAsSeen(request: MarkAsSeenRequest): DSResult {
        return TripsRepository.markAllMonthAsSeen(request)
    }

    suspend fun callTripsLast(request: BaseRequest): DSResult {
        return TripsRepository.tripsLast(request)
    }

    suspend fun callTripsDiscrepancy(request: DiscrepancyRequest): DSResult {
        return TripsRepository.tripsDiscrepancy(request)
    }

    suspend fun callTripsInsightVote(request: UserVoteRequest): DSResult {
        return TripsRepository.tripsInsightVote(request)
    }

    suspend fun callTripsDetails(request: TripDetailRequest): DSResult {
        // This looks a trip up through TripDetailRequest. callTripDetailByOriginalTripId uses
        // TripsDetailByOriginalIdRequest and a different repository method.
        return TripsRepository.tripsDetails(request)
    }

    suspend fun callTripCounter(request: BaseRequest): DSResult {
        return TripsRepository.tripsCounter(request)
    }

    suspend fun callTripDetailByOriginalTripId(request: TripsDetailByOriginalIdRequest): DSResult {
        return TripsRepository.tripDetailByOriginalTripId(request)
    }
    // endregion Trips

    // region SmartMiles
    suspend fun callMembershipTypes(request: BaseRequest): DSResult {
        // The SmartMiles methods forward to SmartMilesRepository. Only the history call needs its
        // own request type; the others take a BaseRequest.
        return SmartMilesRepository.getMembershipTypes(request)
    }

    suspend fun callGetHowToObtainSmartMiles(request: BaseRequest): DSResult {
        return SmartMilesRepository.getHowToObtainSmartMiles(request)
    }

    suspend fun callGetSmartMilesHistory(request: SmartMilesHistoryRequest): DSResult {
        return SmartMilesRepository.getSmartMilesHistory(request)
    }

    suspend fun callGetCertificate(request: BaseRequest): DSResult {
        return SmartMilesRepository.getCertificate(request)
    }
    // endregion SmartMiles

    // region Vehicles
    suspend fun callFindMyCar(request: BaseRequest): DSResult {
        // The only vehicles call takes a plain BaseRequest and forwards to
        // VehiclesRepository.getFindMyCar.
        return VehiclesRepository.getFindMyCar(request)
    }
    // endregion Vehicles

    // region Missions
    suspend fun callAddUserToMission(request: MissionRequest): DSResult {
        // Adding a user to a mission and reading a mission's detail both take MissionRequest.
        return MissionsRepository.addUserToMission(request)
    }

    suspend fun callGetCurrentMissionsHomeByApk(request: BaseRequest): DSResult {
        return MissionsRepository.getCurrentMissionsHomeByApk(request)
    }

    suspend fun callGetAllMissionsByApk(request: BaseRequest): DSResult {
        // In these two calls the repository method keeps the same "call" name as this method.
        return MissionsRepository.callGetAllMissionsByApk(request)
    }

    suspend fun callMissionsLevelHistory(request: BaseRequest): DSResult {
        return MissionsRepository.callMissionsLevelHistory(request)
    }

    suspend fun callMissionDetail(request: MissionRequest): DSResult {
        // This returns the DSResult from MissionsRepository.getMissionDetail without checking or
        // changing it.
        return MissionsRepository.getMissionDetail(request)
    }
    // endregion Missions
}
