/*
 * Declares the network calls for app configuration, user settings, assistance, profile, address
 * and terms. Every call suspends and returns an untyped DSResult. Each call except getConfig takes
 * the session token as a separate argument.
 */
package com.telravio.dscore.interfaces.config

import com.telravio.dscore.data.config.requests.DSAssistanceRequest
import com.telravio.dscore.data.config.requests.DSGeneralSettingsRequest
import com.telravio.dscore.data.config.requests.DSNotificationSettingsRequest
import com.telravio.dscore.data.config.requests.DSPhoneSettingsRequest
import com.telravio.dscore.data.config.requests.DSSetAssistanceRequest
import com.telravio.dscore.data.config.requests.DSUserAddressRequest
import com.telravio.dscore.data.config.requests.DSVitRequest
import com.telravio.dscore.data.config.requests.DsAcceptTermsAndConditionsRequest
import com.telravio.dsnetworking.enums.DSResult

interface ConfigDatasourceNetworkI {

    /**
     * This call takes an apkKey instead of a token, unlike every other call here.
     */
    suspend fun getConfig(apkKey: String): DSResult

    suspend fun getSettings(token: String): DSResult

    suspend fun setGeneralSettings(request: DSGeneralSettingsRequest, token: String): DSResult

    suspend fun setPhoneSettings(request: DSPhoneSettingsRequest, token: String): DSResult

    suspend fun setNotificationSettings(request: DSNotificationSettingsRequest, token: String): DSResult

    /**
     * This read takes a request object as well as the token, while getProfile and
     * getTermsAndConditions take only the token.
     */
    suspend fun getAssistance(request: DSAssistanceRequest, token: String): DSResult

    suspend fun setAssistance(request: DSSetAssistanceRequest, token: String): DSResult

    suspend fun getProfile(token: String): DSResult

    suspend fun setVit(request: DSVitRequest, token: String): DSResult

    suspend fun setUserAddress(request: DSUserAddressRequest, token: String): DSResult

    suspend fun getTermsAndConditions(token: String): DSResult

    /**
     * Accepting the terms sends a DsAcceptTermsAndConditionsRequest; note the lower-case s in that
     * type's name.
     */
    suspend fun acceptTermsAndConditions(request: DsAcceptTermsAndConditionsRequest, token: String): DSResult
}
