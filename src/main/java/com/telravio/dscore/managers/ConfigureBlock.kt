package com.telravio.dscore.managers

import com.telravio.dsnetworking.enums.DSResult

/** Body of DSCoreManager.configure: the key picks the environment (DSCoreManagerConfigure2). */
internal suspend fun configureBlock(apkKey: String, manager: DSCoreManager): DSResult =
    DSCoreManagerConfigure2(apkKey, manager)()
