package com.telravio.dscore.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observer for the host's process lifecycle (DSCoreManager.addLifeCycle): passes start, resume,
 * pause and stop on to the one StatusApp listener.
 */
class ForegroundBackgroundListener : LifecycleEventObserver {

    companion object {
        private var listener: StatusApp? = null

        internal fun setListener(statusApp: StatusApp) {
            listener = statusApp
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> listener?.statusApp(AppStatus.ON_START)
            Lifecycle.Event.ON_RESUME -> listener?.statusApp(AppStatus.ON_RESUME)
            Lifecycle.Event.ON_PAUSE -> listener?.statusApp(AppStatus.ON_PAUSE)
            Lifecycle.Event.ON_STOP -> listener?.statusApp(AppStatus.ON_STOP)
            else -> {}
        }
    }
}
