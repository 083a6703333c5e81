/*
 * Forwards each connectivity broadcast to a single listener held in the companion object,
 * reporting whether the active network is connected or connecting.
 */
package com.raltabex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

class DSConnectivityReceiver : BroadcastReceiver() {

    private val TAG = "TAG.Tracker.DSConnectivityReceiver"

    companion object {
        /**
         * Shared by all receiver instances; while it is null, broadcasts are only logged and
         * otherwise dropped.
         */
        var connectivityReceiverListener: ConnectivityReceiverInterface? = null
    }

    override fun onReceive(context: Context, arg1: Intent) {

        Log.i(TAG, "onReceive")
        val connectivityManager: ConnectivityReceiverInterface? = connectivityReceiverListener

        if (connectivityManager != null) {
            connectivityManager.onNetworkConnectionChanged(
                isConnectedOrConnecting(
                    context
                )
            )

        }

    }

    /**
     * Returns false when there is no active network, otherwise the network's
     * connected-or-connecting flag, so a link that is still being set up counts as connected.
     */
    private fun isConnectedOrConnecting(context: Context): Boolean {
        Log.i(TAG, "isConnectedOrConnecting")
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

}
