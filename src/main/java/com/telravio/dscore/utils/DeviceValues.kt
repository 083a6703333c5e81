package com.telravio.dscore.utils

/** The device values that sign-in and sign-up send, read where they are used. */
val uuid: String get() = getUuid()
val language: String get() = getLanguage()
val phoneModel: String get() = getPhoneModel()
val osModel: String get() = getOsModel()
val versionName: String get() = getVersionName()
