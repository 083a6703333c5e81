/*
 * Supplies coroutine dispatchers: main uses the main thread and background uses the IO pool.
 */
package com.telravio.dscore.signal

import com.telravio.dscore.utils.DispatcherProviderI
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/***
 * Signal dispatcher provider Implementation
 * */
class SignalDispatcherProvider: DispatcherProviderI {
    override val main: CoroutineDispatcher
        get() = Dispatchers.Main
    override val background: CoroutineDispatcher
        get() = Dispatchers.IO
}
