/*
 * Callback that receives whether the device currently has network connectivity.
 */
package com.raltabex.receiver

interface ConnectivityReceiverInterface {

    fun onNetworkConnectionChanged(isConnected: Boolean)

}
