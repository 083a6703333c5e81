/*
 * Supplies the main and background coroutine dispatchers through one interface, and each
 * implementation decides which dispatchers they are.
 */
package com.telravio.dscore.utils

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProviderI {

    val main: CoroutineDispatcher

    val background : CoroutineDispatcher
}
