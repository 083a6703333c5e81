/*
 * A module-internal callback that takes one AppStatus value per notification.
 */
package com.telravio.dscore.lifecycle

internal interface StatusApp {
    fun statusApp(status: AppStatus)
}
