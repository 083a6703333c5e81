/*
 * Lists four lifecycle states passed to StatusApp.statusApp.
 */
package com.telravio.dscore.lifecycle

enum class AppStatus {
    ON_START, ON_STOP, ON_RESUME, ON_PAUSE
}
