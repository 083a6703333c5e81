/*
 * Declares configuration and user-settings calls at the use-case level. Most calls return DSResult
 * and take no token. getDbSettings returns a typed, nullable value instead. An implementation that
 * forwards to ConfigDatasourceNetworkI must supply the token, or the apkKey in the case of
 * getConfig.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.config.requests.DSAssistanceRequest
import com.telravio.dscore.data.config.requests.DSGeneralSettingsRequest
import com.telravio.dscore.data.config.requests.DSNotificationSettingsRequest
import com.telravio.dscore.data.config.requests.DSPhoneSettingsRequest
import com.telravio.dscore.data.config.requests.DSSetAssistanceRequest
import com.telravio.dscore.data.config.requests.DSUserAddressRequest
import com.telravio.dscore.data.config.requests.DSVitRequest
import com.telravio.dscore.data.config.requests.DsAcceptTermsAndConditionsRequest
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.responses.config.UserSettingResponse

interface ConfigUseCasesRepository {
    /**
     * Takes no apkKey, although ConfigDatasourceNetworkI.getConfig needs one.
     */
    suspend fun getConfig(): DSResult

    suspend fun getSettings(): DSResult

    suspend fun setGeneralSettings(request: DSGeneralSettingsRequest): DSResult

    suspend fun setPhoneSettings(request: DSPhoneSettingsRequest): DSResult

    suspend fun setNotificationSettings(request: DSNotificationSettingsRequest): DSResult

    /**
     * This is the only call here that returns a typed UserSettingResponse rather than a DSResult;
     * the value may be null. ConfigDatasourceDbI stores a SettingsDataResponse, which is a
     * different type.
     */
    suspend fun getDbSettings(): UserSettingResponse?

    suspend fun getAssistance(request: DSAssistanceRequest): DSResult

    suspend fun setAssistance(request: DSSetAssistanceRequest): DSResult

    suspend fun getProfile(): DSResult

    suspend fun setVit(request: DSVitRequest): DSResult

    suspend fun setUserAddress(request: DSUserAddressRequest): DSResult

    suspend fun getTermsAndConditions(): DSResult

    suspend fun acceptTermsAndConditions(request: DsAcceptTermsAndConditionsRequest): DSResult
}
