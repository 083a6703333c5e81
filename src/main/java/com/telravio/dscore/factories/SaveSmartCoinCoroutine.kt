/*
 * Stores a smart coin response in the repository; dropped silently when none is set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSSmartCoinResponse

internal class SaveSmartCoinCoroutine(
    private val smartCoin: DSSmartCoinResponse
) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setSmartcoins(smartCoin)
    }
}
