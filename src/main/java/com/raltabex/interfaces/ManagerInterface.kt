/*
 * Service start, stop and status callbacks, each given an Outcome, plus inherited motion
 * callbacks.
 */
package com.raltabex.interfaces

import com.raltabex.enums.Outcome

interface ManagerInterface : MotionManagerInterface {
    fun startService(result: Outcome)
    fun stopService(result: Outcome)
    fun statusEventService(result: Outcome)
}
