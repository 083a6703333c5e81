/*
 * Stores a smart mile response in the repository; dropped silently when none is set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSSmartMileResponse

internal class SaveSmartMileCoroutine(
    private val smartMile: DSSmartMileResponse
) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setSmartMiles(smartMile)
    }
}
