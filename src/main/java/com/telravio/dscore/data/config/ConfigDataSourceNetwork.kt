/*
 * Forwards each configuration, profile and settings call to the shared network manager and returns
 * its DSResult unchanged. Each method first builds a transport request from the caller's request
 * object and token through ConfigWrapper, then awaits the matching manager call. Calls that take
 * only a token use makeBaseRequest on a new ConfigWrapper instance. Calls with a request body use
 * ConfigWrapper's companion factories instead.
 */
package com.telravio.dscore.data.config

import android.content.Context
import com.telravio.dscore.data.config.requests.DSAssistanceRequest
import com.telravio.dscore.data.config.requests.DSGeneralSettingsRequest
import com.telravio.dscore.data.config.requests.DSNotificationSettingsRequest
import com.telravio.dscore.data.config.requests.DSPhoneSettingsRequest
import com.telravio.dscore.data.config.requests.DSSetAssistanceRequest
import com.telravio.dscore.data.config.requests.DSUserAddressRequest
import com.telravio.dscore.data.config.requests.DSVitRequest
import com.telravio.dscore.data.config.requests.DsAcceptTermsAndConditionsRequest
import com.telravio.dscore.interfaces.config.ConfigDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.config.ConfigWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class ConfigDataSourceNetwork(context: Context):ConfigDatasourceNetworkI{
    /**
     * The manager is looked up once per data source from the context, and every method below
     * reuses it.
     */
    private val configDaoNetwork = DSManagerNetwork.getInstance(context)

    /**
     * The apkKey is passed straight through, with no token and no wrapping.
     */
    override suspend fun getConfig(apkKey: String): DSResult = configDaoNetwork.getConfig(apkKey)

    /**
     * Profile, settings and terms reads all send a base request that holds only the token.
     */
    override suspend fun getProfile(token: String): DSResult = configDaoNetwork.userProfile(ConfigWrapper().makeBaseRequest(token))

    /**
     * Of the get methods, only getAssistance needs a request body as well as the token.
     */
    override suspend fun getAssistance(request: DSAssistanceRequest, token: String): DSResult = configDaoNetwork.getAssistance(ConfigWrapper.makeAssistanceRequest(request, token))

    override suspend fun setAssistance(request: DSSetAssistanceRequest, token: String): DSResult = configDaoNetwork.setAssistance(ConfigWrapper.makeSetAssistanceRequest(request, token))

    override suspend fun setVit(request: DSVitRequest, token: String): DSResult = configDaoNetwork.setVit(ConfigWrapper.makeVitRequest(request, token))

    override suspend fun setGeneralSettings(request: DSGeneralSettingsRequest, token: String): DSResult = configDaoNetwork.setGeneralSettings(ConfigWrapper.makeGeneralSettingsRequest(request, token))

    override suspend fun setNotificationSettings(request: DSNotificationSettingsRequest, token: String): DSResult = configDaoNetwork.setNotificationSettings(ConfigWrapper.makeNotificationSettingRequest(request, token))

    /**
     * This uses the same base-request path as getProfile, differing only in the manager endpoint
     * called.
     */
    override suspend fun getSettings(token: String): DSResult = configDaoNetwork.getSettings(ConfigWrapper().makeBaseRequest(token))

    override suspend fun setPhoneSettings(request: DSPhoneSettingsRequest, token: String): DSResult = configDaoNetwork.setPhoneSettings(ConfigWrapper.makePhoneSettingsRequest(request, token))

    override suspend fun setUserAddress(request: DSUserAddressRequest, token: String): DSResult = configDaoNetwork.setUserAddress(ConfigWrapper.makeUserAddressRequest(request, token))

    override suspend fun getTermsAndConditions(token: String): DSResult = configDaoNetwork.getTermsAndConditions(ConfigWrapper().makeBaseRequest(token))

    /**
     * Acceptance wraps the caller's request together with the token, like the set methods above.
     */
    override suspend fun acceptTermsAndConditions(request: DsAcceptTermsAndConditionsRequest, token: String): DSResult = configDaoNetwork.acceptTermsAndConditions(ConfigWrapper.makeAcceptTermsAndConditionsRequest(request, token))

}
