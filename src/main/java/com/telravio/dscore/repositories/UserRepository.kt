/*
 * Keeps the signed-in user's session in memory, backed by a local database source and a network
 * source, and signs users in, up or anonymously through the network. Each successful sign-in
 * stores a 23-hour expiry under "LOGIN_REQUEST", saves the response to the database and replaces
 * userSession with what addUser returns. getUserSession loads the session from the database when
 * none is in memory, and renews it through relogin once the expiry has passed. Calls that need
 * authentication get the session from getUserSession and pass its tokenCode; a null session turns
 * into generateResultError. Most public methods run their work on Dispatchers.IO.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.user.DSUserSession
import com.telravio.dscore.data.user.requests.DSAnonymousRequest
import com.telravio.dscore.data.user.requests.DSForgottenPasswordRequest
import com.telravio.dscore.data.user.requests.DSThirdPartyRequest
import com.telravio.dscore.data.user.requests.DSUploadProfileImageRequest
import com.telravio.dscore.data.user.requests.DSUserProfileRequest
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.data.user.requests.DsUniqueUserIdRequest
import com.telravio.dscore.enums.DSUsers
import com.telravio.dscore.factories.ConfigFactory
import com.telravio.dscore.factories.LocationProviderFactory
import com.telravio.dscore.factories.PreferenceFactory
import com.telravio.dscore.interfaces.usecasesrepository.UserUseCasesRepository
import com.telravio.dscore.interfaces.user.UserDataSourceDbI
import com.telravio.dscore.interfaces.user.UserDataSourceNetworkI
import com.telravio.dscore.utils.generateResultError
import com.telravio.dscore.utils.language
import com.telravio.dscore.utils.osModel
import com.telravio.dscore.utils.phoneModel
import com.telravio.dscore.utils.uuid
import com.telravio.dscore.utils.wrappers.user.UserWrapper
import com.telravio.dsnetworking.enums.DSErrors
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.responses.account.UserResponse
import com.telravio.dsnetworking.responses.config.UserProfileResponse
import com.telravio.dsnetworking.responses.config.UserSettingResponse
import com.telravio.dsnetworking.utils.DSLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepository(
    private val dbUserDataSource: UserDataSourceDbI,
    private val networkUserDataSource: UserDataSourceNetworkI
) : UserUseCasesRepository {

    private val TAG = "TAG.${javaClass.simpleName}"
    /**
     * Null until getUserSession loads it or a sign-in sets it, and again after clearUserSession.
     * It is internal so that addSettings and the addUniqueUserIdRequest extension can reach it.
     */
    internal var userSession: DSUserSession? = null


    /**
     * Renews only from the session already in memory and never reads the database itself, so it
     * fails when nothing has been loaded. An anonymous user registers again with a fresh
     * DSAnonymousRequest, whose coordinates fall back through getLatLon. A DS user signs in with
     * the stored name and password. Any other user type gives DS_UNHANDLED_ERROR.
     */
    override suspend fun relogin(isB2B : Boolean): DSResult {


        val session = userSession ?: return DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)

        return when(DSUsers.invoke(session.typeUser)){
            DSUsers.ANONYMOUS -> makeAnonymus(DSAnonymousRequest())
            DSUsers.DS -> makeSigInUp(DSUserRequest(session.name,session.password),true,isB2B)
            else -> DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
        }
    }

    /**
     * Both the stored copy and userSession in memory are cleared.
     */
    override suspend fun clearUserSession() {
        // The database copy and the in-memory copy are cleared in the same IO block, so a later
        // getUserSession cannot reload the removed session.
        withContext(Dispatchers.IO) {
            dbUserDataSource.clearSession()
            userSession = null
        }
    }

    /**
     * Delegates to relogin, so refreshing fails with DS_UNHANDLED_ERROR unless a session has
     * already been loaded into memory.
     */
    override suspend fun refreshUserSession(): DSResult = relogin()

    /**
     * The work is in addUniqueUserIdRequest. It derives a mail address and an encrypted password
     * from the id, tries a login first and registers only if that login fails.
     */
    override suspend fun addUniqueUserId(request : DsUniqueUserIdRequest,isB2B: Boolean) : DSResult{
        return withContext(Dispatchers.IO) {
            addUniqueUserIdRequest(request,isB2B)
        }
    }

    override suspend fun signInUpB2B(request: DSUserRequest): DSResult {
        return withContext(Dispatchers.IO) {
            makeSigInUpB2B(request)
        }
    }

    override suspend fun signIn(request: DSUserRequest,isB2B : Boolean,versionName : String): DSResult {
        return withContext(Dispatchers.IO) {
            signInRequest(request,isB2B,versionName)
        }
    }

    override suspend fun signUp(request: DSUserRequest, isB2B: Boolean,versionName : String): DSResult {
        return withContext(Dispatchers.IO) {
          signUpRequest(request,isB2B, versionName)
        }
    }


    override suspend fun setPassword(request: DSForgottenPasswordRequest): DSResult {
        return withContext(Dispatchers.IO) {
            // Sends the "APK_ENTERPRISE" preference with the request. It needs no session token,
            // so it works before sign-in.
            networkUserDataSource.setPassword(
                request,
                PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "")!!,
                "3"
            )
        }
    }

    override suspend fun accessAnonymous(request: DSAnonymousRequest): DSResult {
      return  withContext(Dispatchers.IO) {
          makeAnonymus(request)
      }
    }

    override suspend fun accessThirdParty(request: DSThirdPartyRequest): DSResult {
        TODO("not implemented")
    }

    /**
     * The elvis applies to the result of withContext, so a missing session becomes
     * generateResultError instead of null.
     */
    override suspend fun agreementsTermns(): DSResult {
        return withContext(Dispatchers.IO) {
            getUserSession()?.let { session ->
                networkUserDataSource.agreementsTermns(session.tokenCode)
            }
        } ?: generateResultError()
    }

    /**
     * Returns the network result unchanged. Only a success whose data is a UserProfileResponse is
     * also written to the database and to the in-memory profile; success data of any other type is
     * returned without being stored.
     */
    override suspend fun getUserProfile(): DSResult {
        return withContext(Dispatchers.IO) {

            DSLogger.i(TAG,"getUserProfile")
            getUserSession()?.let {session ->
                when(val result = networkUserDataSource.getProfile(session.tokenCode)){
                    is DSResult.Success ->{
                        DSLogger.i(TAG,"getUserProfile success")
                        (result.data as? UserProfileResponse)?.let { response ->
                            DSLogger.i(TAG,"getUserProfile add to db")
                            dbUserDataSource.add(response)
                            userSession?.profile =response
                        }

                        result
                    }
                    is DSResult.Error -> {
                        DSLogger.i(TAG,"getUserProfile error")
                        return@withContext result
                    }
                }
            }
        } ?: generateResultError()
    }

    override suspend fun setUserProfile(request: DSUserProfileRequest): DSResult {
        return withContext(Dispatchers.IO) {

            getUserSession()?.let {session ->
                userSession?.profile = UserWrapper.maptoUserProfileResponse(request,userSession?.profile)
                networkUserDataSource.setProfile(request,session.tokenCode)
            }
        } ?: generateResultError()
    }

    /**
     * Any success is replaced with Success(""), so callers get no upload payload; errors pass
     * through as they are.
     */
    override suspend fun uploadPhoto(request: DSUploadProfileImageRequest): DSResult {
        return withContext(Dispatchers.IO) {

            getUserSession()?.let { session ->
                when(val result = networkUserDataSource.uploadPhoto(request,session.tokenCode)){
                    is DSResult.Error -> result
                    is DSResult.Success -> DSResult.Success("")
                }

            }
        } ?: generateResultError()
    }


    /**
     * Callers must handle null: it means no session is stored, or that renewing an expired login
     * failed.
     */
    override suspend fun getUserSession() : DSUserSession? {
        return withContext(Dispatchers.IO) {
            DSLogger.i(TAG,"getUserSession")
            if (userSession == null) {
                DSLogger.i(TAG,"getUserSession != null")

                DSLogger.i(TAG,"getUserSession Dispatchers")
                // The stored user is read only when memory is empty; settings come from the config
                // repository's database and the profile from this database.
                userSession = dbUserDataSource.readUser()
                userSession?.settings = ConfigFactory.repository?.getDbSettings()
                userSession?.profile = dbUserDataSource.readProfile()

            }



            // While the "LOGIN_REQUEST" time has not passed, the cached value is returned as it
            // is, which may be null if the database held no user.
            if (!PreferenceFactory.checkExpiredTime("LOGIN_REQUEST")) {
                DSLogger.i(TAG,"getUserSession !expired")
                userSession
            } else {

                DSLogger.i(TAG,"getUserSession else")

                // An expired login with no stored user cannot be renewed, so null is returned.
                if (userSession == null) {
                    null
                } else {
                    // The login has expired, so the session is renewed before it is returned
                    if (relogin() is DSResult.Error) return@withContext null
                    // relogin replaced userSession with the value from addUser, so settings and
                    // profile are attached to that new value again.
                    val response = dbUserDataSource.readProfile()
                    userSession?.settings = ConfigFactory.repository?.getDbSettings()
                    userSession?.profile = response
                    userSession
                }
            }
        }
    }

    override suspend fun deleteUser(): DSResult {
        return withContext(Dispatchers.IO) {
            // Only the remote account is deleted with the token; this method does not touch the
            // local session.
            getUserSession()?.let { session ->
                networkUserDataSource.deleteUser(session.tokenCode)
            }
        } ?: generateResultError()
    }


    /**
     * Uses the B2B endpoint with only the request and the "APK_ENTERPRISE" preference, without
     * location or device details.
     */
    private suspend fun makeSigInUpB2B(request: DSUserRequest,isLogin :Boolean = true) : DSResult{

        return withContext(Dispatchers.IO) {

           val result =
                        networkUserDataSource.getRegisterLoginB2B(
                            request,
                            PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "")!!
                        )
            // On success the expiry is now plus 23 × 60 = 1380 minutes, which is 82,800,000 ms,
            // written before the response is stored.
            when(result){
                is DSResult.Success -> {
                        // The login stays valid for 23 hours
                        PreferenceFactory.setCache(
                            "LOGIN_REQUEST",
                            System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(23 * 60)
                        )



                        (result.data as UserResponse).let{ response ->

                            dbUserDataSource.add(response)
                            // The session is built from the response together with the request,
                            // which keeps the credentials that relogin later reuses.
                            userSession = dbUserDataSource.addUser(response,request)
                            return@withContext     DSResult.Success(UserWrapper.mapToDsUserResponse(response))
                        }
                }
                is DSResult.Error -> {

                    return@withContext      result
                }
            }

        }
    }


    /**
     * isLogin chooses getLogin when true and getRegister when false. Only the login call sends
     * versionName; both calls send location, device and language details.
     */
    suspend internal fun makeSigInUp(request: DSUserRequest,isLogin :Boolean = true,isB2B : Boolean = false,versionName : String = "1.0"): DSResult = withContext(Dispatchers.IO) {

        // Throws a NullPointerException when PreferenceFactory.getPreference() is null; a missing key
        // sends an empty string.
        val apkEnterprise = PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "")!!
        // Coordinates resolve in getLatLon, so a request without them still sends a location.
        val latLon = getLatLon(request.latitude,request.longitude)
        val result =
            if (!isLogin) {
                networkUserDataSource.getRegister(
                    request,
                    latLon,
                    apkEnterprise,
                    uuid ,
                    language ,
                    phoneModel ,
                    osModel,
                    isB2B
                )
            } else {
                networkUserDataSource.getLogin(
                    request,
                    latLon,
                    apkEnterprise,
                    uuid ,
                    language ,
                    phoneModel ,
                    osModel,
                    isB2B,
                    versionName
                )
            }
        // A success's data is cast straight to UserResponse; an error is returned unchanged and
        // leaves the session and expiry as they were.
        when(result){
            is DSResult.Success ->  {

                // The login stays valid for 23 hours
                PreferenceFactory.setCache(
                    "LOGIN_REQUEST",
                    System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(23 * 60)
                )

                    (result.data as UserResponse).let{ response ->
                        dbUserDataSource.add(response)

                        // Saving the response comes before setting userSession, so the database
                        // holds the account before the session points at it.
                        userSession = dbUserDataSource.addUser(response,request)

                        return@withContext DSResult.Success(UserWrapper.mapToDsUserResponse(response))

                    }
            }
            is DSResult.Error -> result
        }

    }

    /**
     * Registers the device with location and device details only, without credentials.
     */
    private suspend fun makeAnonymus(request: DSAnonymousRequest) : DSResult {
        return withContext(Dispatchers.IO) {

            val apkEnterprise = PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "")!!
            when(val result = networkUserDataSource.getAnonymousRegister(
                        getLatLon(request.latitude,request.longitude),
                        apkEnterprise,
                        uuid ,
                        language ,
                        phoneModel ,
                        osModel
                    )
            ){
               is DSResult.Success -> {
                    // The login stays valid for 23 hours
                    PreferenceFactory.setCache(
                        "LOGIN_REQUEST",
                        System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(23 * 60)
                    )
                    (result.data as UserResponse).let{ response ->
                        dbUserDataSource.add(response)
                        // An empty DSUserRequest goes to addUser because an anonymous user has no
                        // name or password to keep.
                        userSession = dbUserDataSource.addUser(response,DSUserRequest())
                        return@withContext DSResult.Success(UserWrapper.mapToDsUserResponse(response))
                    }
                }
                is DSResult.Error -> result
            }


        }



    }


  /**
   * Given coordinates count only when both are non-zero, so (0.0, 12.5) is treated as missing.
   * Next comes the location provider's first location, then the database's registration
   * coordinates, and finally 0.0.
   */
  private suspend fun getLatLon(
        lat: Double = 0.0,
        lon: Double = 0.0
    ): Pair<Double, Double> {
        if (lat != 0.0 && lon != 0.0) {
            return Pair(lat, lon)
        }
        LocationProviderFactory.getFactory()?.getFirstLocation()?.let {
            return Pair(it.latitude, it.longitude)
        }

        // Falls back to the coordinates stored at registration
        val latitude = dbUserDataSource.read()?.registrationLat ?: 0.0
        // A missing stored record or field becomes 0.0 for each coordinate on its own.
        val longitude = dbUserDataSource.read()?.registrationLon ?: 0.0
        return Pair(latitude, longitude)
    }
}

/**
 * Updates only the in-memory session; it does nothing when the repository or its session is null,
 * and the database is not written.
 */
fun addSettings(repository: UserRepository?, userSetting: UserSettingResponse) {
    repository?.userSession?.settings = userSetting
}
