/*
 * Runs the supplied function on the AsyncTask background thread, then passes its result to the
 * AsyncResponse on the main thread.
 */
package com.raltabex.utils

import android.os.AsyncTask

class DoAsync(
    private val asyncResponse: AsyncResponse,
    private val handler: () -> Any
) : AsyncTask<Void, Void, Any>() {

    override fun doInBackground(vararg p0: Void?): Any {
        println("${toString()} doInBackground")
        return handler()
    }

    override fun onPostExecute(result: Any) {
        println("${toString()} onPostExecute")
        super.onPostExecute(result)
        asyncResponse.processFinish(result)
    }
}
