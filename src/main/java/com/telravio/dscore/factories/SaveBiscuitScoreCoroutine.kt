/*
 * Stores a biscuit score response in the shared repository, silently dropping it when none is set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSBiscuitScoreResponse

internal class SaveBiscuitScoreCoroutine(private val bicuit: DSBiscuitScoreResponse) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setBiscuitScore(bicuit)
    }
}
