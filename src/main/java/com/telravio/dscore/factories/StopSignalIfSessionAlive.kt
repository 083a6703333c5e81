package com.telravio.dscore.factories

import android.util.Log

/*
* Stops the signal service when a user session exists and the service is alive
* */
private suspend fun stopSignalIfSessionAlive(factory: SignalFactory) {
    val userSession =
        SignalFactory.userRepository?.getUserSession()
    // Without a user session, an alive service is left running.
    if (userSession != null) {
        if (factory.isAlive()) {
            Log.i(
                SignalFactory.TAG,
                "stopSignalService is alive"
            )
            factory.stopService()
        }
    }
}
