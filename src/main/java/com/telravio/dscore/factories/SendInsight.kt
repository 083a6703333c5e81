/*
 * Forwards a home insight to the signal repository, if one exists.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSHomeInsightResponse

internal suspend fun sendInsight(insight: DSHomeInsightResponse) {
    SignalFactory.repository?.setInsight(insight)
}
