/*
 * Responds to whatever broadcast it receives by reading every stored reminder from
 * ReminderRepository and handing each one back to the repository's add method, logging once per
 * reminder.
 */
package auto.example.com.example.reminder.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.raltabex.reminder.repository.ReminderRepository

class BootReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Evaluates to "TAG.BootReceiver".
         */
        private val TAG = "TAG." + BootReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "onReceive-->")

        val repository = ReminderRepository(context)
        // An empty getAll result makes no add calls, leaving only the entry log line.
        for(reminder in repository.getAll()) {
            repository.add(reminder)
            Log.i(TAG, "add reminder")
        }
    }
}
