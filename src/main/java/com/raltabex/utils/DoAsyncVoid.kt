/*
 * Runs a Unit-returning function on the AsyncTask background thread; completion only logs, so the
 * caller gets no result or callback.
 */
package com.raltabex.utils

import android.os.AsyncTask

class DoAsyncVoid(
    private val handler: () -> Unit
) : AsyncTask<Void, Void, Void>()
{
    override fun doInBackground(vararg p0: Void?): Void? {
        println("${toString()} doInBackground")
        handler()
        return null
    }

    override fun onPostExecute(result: Void?) {
        println("${toString()} onPostExecute")
    }

}
