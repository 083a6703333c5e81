/*
 * Declares settings, profile, terms, assistance, address and config operations as suspend
 * functions, each returning DSResult. Most take a dedicated request type. The reads getSettings,
 * getTermsAndConditions and getProfile take a plain BaseRequest, and getConfig takes only an apk
 * key string.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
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

interface ConfigRepositoryInterface {
    suspend fun getSettings(request: BaseRequest): DSResult
    suspend fun setGeneralSettings(request: GeneralSettingsRequest): DSResult
    suspend fun setNotificationSettings(request: NotificationSettingsRequest): DSResult
    suspend fun setPhoneSettings(request: PhoneSettingsRequest): DSResult
    /**
     * Takes a SetAssistanceRequest, a different type from the AssistanceRequest used by
     * getAssistance below, so the two calls cannot share one request object.
     */
    suspend fun setAssistance(request: SetAssistanceRequest): DSResult
    /**
     * Pairs with getTermsAndConditions, but the interface imposes no order between them, so any
     * required sequence must be kept by callers or implementations.
     */
    suspend fun acceptTermsAndConditions(request: AcceptTermsAndConditionsRequest): DSResult
    suspend fun getTermsAndConditions(request: BaseRequest): DSResult
    /**
     * Takes a UserProfileRequest, while getProfile below needs only a BaseRequest; the interface
     * sets no order between the two calls.
     */
    suspend fun setProfile(request: UserProfileRequest): DSResult
    suspend fun getProfile(request: BaseRequest): DSResult
    suspend fun setUploadImage(request: UploadProfileImageRequest): DSResult
    suspend fun getAssistance(request: AssistanceRequest): DSResult
    suspend fun setUserAddress(request: UserAddressRequest): DSResult
    suspend fun setVit(request: VitRequest): DSResult

    /**
     *  Get Config for the given apk key
     */
    suspend fun getConfig(apkKey: String): DSResult
}
