/*
 * Wraps prepareEnvironment as a callable object: invoking an instance passes the stored apkKey and
 * the manager's mContext and returns its DSResult.
 */
package com.telravio.dscore.managers

import com.telravio.dscore.utils.prepareEnvironment
import com.telravio.dsnetworking.enums.DSResult

class DSCoreManagerConfigure2 (private val apkKey: String, private val manager: DSCoreManager) {
    suspend operator fun invoke(): DSResult = prepareEnvironment(apkKey, manager.mContext)
}
