/*
 * Groups the "Phone", "Notifications" and "User" sections found under the "Settings" key of
 * SettingsResponse.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class SettingsDataResponse(
    @SerializedName("Phone")
    var phone: PhoneResponse?,
    @SerializedName("Notifications")
    var notification: NotificationsResponse?,
    @SerializedName("User")
    var user: UserSettingResponse?)
