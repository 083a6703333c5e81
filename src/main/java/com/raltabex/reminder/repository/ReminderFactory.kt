/*
 * Lazily creates one process-wide ReminderRepository bound to the application context.
 * getRepository returns null until getInstance has run once.
 */
package com.raltabex.reminder.repository

import android.content.Context

/** Holds the one ReminderRepository of the process once getInstance has run. */
class ReminderFactory private constructor(context: Context) {

    private val repository = ReminderRepository(context.applicationContext)

    companion object {
        @Volatile private var instance: ReminderFactory? = null

        // Synchronized so that concurrent first calls build only one factory.
        @Synchronized
        fun getInstance(context: Context): ReminderFactory =
            instance ?: ReminderFactory(context).also { instance = it }

        fun getRepository(): ReminderRepository? = instance?.repository
    }
}
