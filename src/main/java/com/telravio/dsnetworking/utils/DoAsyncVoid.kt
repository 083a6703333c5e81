/*
 * Runs a block with no result on an AsyncTask background thread, printing a line at start and on
 * completion.
 */
package com.telravio.dsnetworking.utils

import android.os.AsyncTask

class DoAsyncVoid(private val handler: () -> Unit): AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        println("$this doInBackground")
        handler()
        return null
    }

    override fun onPostExecute(result: Void?) {
        println("$this onPostExecute")
    }
}
