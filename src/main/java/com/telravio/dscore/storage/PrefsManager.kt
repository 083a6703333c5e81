/*
 * Singleton that pairs a log tag with a private EncryptedManager reference.
 */
package com.telravio.dscore.storage

import com.fenlarex.singleton.EncryptedManager

object PrefsManager {
    val TAG = "TAG.SDK.PrefsManager"

    private var securityManager = EncryptedManager
}
