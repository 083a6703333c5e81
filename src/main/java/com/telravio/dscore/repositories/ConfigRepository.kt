/*
 * Implements the configuration use cases by sending each request to the network data source on the
 * IO dispatcher, authenticated with the token of the current user session. Most methods first take
 * the repository from UserFactory.repository and its session, and return generateResultError()
 * without any network call if either is null. getConfig needs no session and sends the enterprise
 * value read from preferences instead. getSettings saves fetched settings to the database data
 * source and hands the user part to addSettings, and getDbSettings reads that user part back
 * later. Network results are returned unchanged, and a successful one's data is also printed to
 * standard output.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.config.requests.DSAssistanceRequest
import com.telravio.dscore.data.config.requests.DSGeneralSettingsRequest
import com.telravio.dscore.data.config.requests.DSNotificationSettingsRequest
import com.telravio.dscore.data.config.requests.DSPhoneSettingsRequest
import com.telravio.dscore.data.config.requests.DSSetAssistanceRequest
import com.telravio.dscore.data.config.requests.DSUserAddressRequest
import com.telravio.dscore.data.config.requests.DSVitRequest
import com.telravio.dscore.data.config.requests.DsAcceptTermsAndConditionsRequest
import com.telravio.dscore.factories.PreferenceFactory
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.config.ConfigDatasourceDbI
import com.telravio.dscore.interfaces.config.ConfigDatasourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.ConfigUseCasesRepository
import com.telravio.dscore.utils.DSLogger
import com.telravio.dscore.utils.generateResultError
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.responses.config.SettingsResponse
import com.telravio.dsnetworking.responses.config.UserSettingResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The database source is used only by getSettings, which writes to it, and getDbSettings, which
 * reads from it; every other method talks only to the network source.
 */
class ConfigRepository(
    private val dbConfigDataSource: ConfigDatasourceDbI,
    private val networkConfigDataSource: ConfigDatasourceNetworkI
) : ConfigUseCasesRepository {

    /**
     * Prefix passed to DSLogger by getSettings, getTermsAndConditions and
     * acceptTermsAndConditions; the other methods do not log through DSLogger.
     */
    private val TAG = "CORE.ConfigRepository"

    /**
     * Unlike the other network methods, this one needs no user session or token, only the
     * enterprise value from preferences.
     */
    override suspend fun getConfig(): DSResult {

        return withContext(Dispatchers.IO) {

            // If PreferenceFactory.getPreference() is null, the `!!` throws a NullPointerException out
            // of withContext instead of returning a DSResult error. A missing key is not rejected
            // here: the default is passed on to the request unchanged.
            val enterprise = PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "")!!

            // The enterprise value reaches the network source unchecked, so the empty-string
            // default is sent as is when the key is absent.
            val result = networkConfigDataSource.getConfig(enterprise)

            if (result is DSResult.Success) {
                // Only a Success result is printed; an error is returned without any output. print
                // adds no newline, so consecutive outputs run together.
                val res = result.data.toString()
                print("$res")
            }

            return@withContext result
        }
    }


    override suspend fun getProfile(): DSResult {

        return withContext(Dispatchers.IO) {

            // A missing repository ends the call before any session lookup, so no request is sent.
            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            // A null session skips the request and falls through to the generic error below.
            if (session != null) {

                // The session's tokenCode is the only credential passed, and the network source's
                // result is returned as it is.
                val result = networkConfigDataSource.getProfile(session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()

        }
    }

    /**
     * Same guard-then-forward steps as getProfile, with the caller's request passed along with the
     * token.
     */
    override suspend fun getAssistance(request: DSAssistanceRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                val result = networkConfigDataSource.getAssistance(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    override suspend fun setAssistance(request: DSSetAssistanceRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                val result = networkConfigDataSource.setAssistance(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    /**
     * Follows the same repository, session and token steps as the other setters, forwarding the
     * request unchanged.
     */
    override suspend fun setVit(request: DSVitRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                val result = networkConfigDataSource.setVit(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    /**
     * Besides forwarding the request, this stores the session's current settings locally first.
     */
    override suspend fun setGeneralSettings(request: DSGeneralSettingsRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                // This runs before the request is sent, so the stored settings are the ones
                // already held by the session, not those in the request, and they are stored even
                // when the request then fails.
                session.settings?.let { settings ->

                    UserFactory.repository?.let { repository ->

                        addSettings(repository, settings)

                    }
                }

                val result = networkConfigDataSource.setGeneralSettings(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    override suspend fun setNotificationSettings(request: DSNotificationSettingsRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                val result = networkConfigDataSource.setNotificationSettings(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    /**
     * Fetches settings from the network and, on success, keeps a local copy that getDbSettings can
     * read later.
     */
    override suspend fun getSettings(): DSResult {
        return withContext(Dispatchers.IO) {

            DSLogger.i(TAG, "getSettings")

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                // The result is matched once, and each branch returns it, so callers get the
                // network result whether or not anything was stored.
                when(val result = networkConfigDataSource.getSettings(session.tokenCode)) {
                    is DSResult.Success -> {
                        DSLogger.i(TAG, "getSettings success")

                        val res = result.data.toString()
                        print("$res")

                        // A Success whose data is not a SettingsResponse is returned without
                        // writing anything to the database or to the user repository.
                        if (result.data is SettingsResponse) {

                            val settingsResponse = result.data as SettingsResponse

                            settingsResponse.settings?.let { settings ->

                                DSLogger.i(TAG, "getSettings add to db")
                                // The whole settings object is stored; getDbSettings later returns
                                // only its user field.
                                dbConfigDataSource.add(settings)


                                // The lambda parameter shadows the outer settings and refers only
                                // to the user part, which is what addSettings receives; if user is
                                // null, the database write above still happens.
                                settings.user?.let { settings ->

                                    UserFactory.repository?.let { repository ->

                                        addSettings(repository, settings)

                                    }
                                }

                            }
                        }
                        return@withContext result
                    }
                    is DSResult.Error -> {
                        DSLogger.i(TAG, "getSettings error")
                        return@withContext result
                    }
                }
            } else {
                // Reached only when the repository exists but has no session.
                return@withContext generateResultError()
            }
        }
    }

    /**
     * Runs on the caller's dispatcher, since there is no withContext. It returns null when the
     * database holds nothing or the stored settings have no user part.
     */
    override suspend fun getDbSettings(): UserSettingResponse?  {
        return dbConfigDataSource.read()?.user
    }

    /**
     * Same guard-then-forward steps as the other setters; nothing is stored locally.
     */
    override suspend fun setPhoneSettings(request: DSPhoneSettingsRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                val result = networkConfigDataSource.setPhoneSettings(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    /**
     * Sends the address request with the session token and returns the network result unchanged.
     */
    override suspend fun setUserAddress(request: DSUserAddressRequest): DSResult {
        return withContext(Dispatchers.IO) {

            val repository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = repository.getUserSession()
            if (session != null) {

                val result = networkConfigDataSource.setUserAddress(request, session.tokenCode)

                if (result is DSResult.Success) {
                    val res = result.data.toString()
                    print("$res")
                }

                return@withContext result
            }

            return@withContext generateResultError()
        }
    }

    /**
     * Both guards use elvis returns, so either a missing repository or a missing session yields
     * the generic error before any request.
     */
    override suspend fun getTermsAndConditions(): DSResult {

        return withContext(Dispatchers.IO) {

            DSLogger.i(TAG, "getTermsAndConditions")

            val orchestratorRepository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = orchestratorRepository.getUserSession()
                ?: return@withContext generateResultError()

            // Both branches return the same result; they differ only in the log line, and unlike
            // the other getters no data is printed.
            when(val result = networkConfigDataSource.getTermsAndConditions(session.tokenCode)) {
                is DSResult.Success -> {
                    DSLogger.i(TAG, "getTermsAndConditions success")
                    return@withContext result
                }
                is DSResult.Error -> {
                    DSLogger.i(TAG, "getTermsAndConditions error")
                    return@withContext result
                }
            }
        }
    }

    /**
     * Needs both a repository and a session, like getTermsAndConditions, and also sends the
     * caller's request with the token.
     */
    override suspend fun acceptTermsAndConditions(request: DsAcceptTermsAndConditionsRequest): DSResult {

        return withContext(Dispatchers.IO) {

            DSLogger.i(TAG, "getTermsAndConditions")

            val orchestratorRepository = UserFactory.repository
                ?: return@withContext generateResultError()

            val session = orchestratorRepository.getUserSession()
                ?: return@withContext generateResultError()

            when(val result = networkConfigDataSource.acceptTermsAndConditions(request, session.tokenCode)) {
                is DSResult.Success -> {
                    DSLogger.i(TAG, "getTermsAndConditions success")
                    val res = result.data.toString()
                    // Only a successful acceptance is printed; an error result is logged and
                    // returned without printing.
                    print("$res")

                    return@withContext result
                }
                is DSResult.Error -> {
                    DSLogger.i(TAG, "getTermsAndConditions error")
                    return@withContext result
                }
            }
        }
    }
}
