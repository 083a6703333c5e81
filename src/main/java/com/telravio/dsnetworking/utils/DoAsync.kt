package com.telravio.dsnetworking.utils

import android.os.AsyncTask

class DoAsync(private val asyncResponse: AsyncResponse, private val handler: () -> Any): AsyncTask<Void, Void, Any>() {

    override fun doInBackground(vararg params: Void?): Any {
        println("$this doInBackground")
        // Runs on a worker thread, so the handler must not touch views, and it must return a
        // non-null value.
        return handler()
    }

    override fun onPostExecute(result: Any) {
        println("$this onPostExecute")
        super.onPostExecute(result)
        // Runs on the main thread after the handler ends and passes on the handler's value.
        asyncResponse.processFinish(result)
    }
}
