/*
 * Re-adds every reminder returned by ReminderRepository.getAll through the same repository
 * whenever the broadcast arrives; the intent's action is not checked.
 */
package com.raltabex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.raltabex.reminder.repository.ReminderRepository

class BootReceiver: BroadcastReceiver() {
    companion object {
        private const val TAG = "TAG.BootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "onReceive-->")
        val repository = ReminderRepository(context)
        val all = repository.getAll()

        all.let {
            it.forEach(){
                repository.add(it)
                Log.i(TAG, "add reminder")

            }
        }

    }

}
