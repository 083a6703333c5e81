/*
 * Stores the last trip response in the repository; dropped silently when none is set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSLastTripResponse

internal class SaveLastTripCoroutine(private val trip: DSLastTripResponse) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setLasTrip(trip)
    }
}
