package com.telravio.dscore.repositories

import com.telravio.dsnetworking.responses.config.UserSettingResponse

fun UserRepository?.addSettings(userSetting: UserSettingResponse) {
    this?.userSession?.settings = userSetting
}
