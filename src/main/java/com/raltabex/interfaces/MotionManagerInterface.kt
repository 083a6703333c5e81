/*
 * Listener for detected motion activities with an integer percentage, and for motion status
 * events.
 */
package com.raltabex.interfaces

import com.raltabex.enums.DSInternalMotionActivities
import com.raltabex.enums.DSMotionEvents

interface MotionManagerInterface {
    fun motionDetectedActivity(activity: DSInternalMotionActivities, percentage: Int)
    fun motionStatus(result: DSMotionEvents)
}
