/*
 * Extension functions on Tracker that read or trigger backup state through
 * Tracker.managerInstance; the three query functions assert that the manager has been set.
 */
package com.raltabex.singleton

fun Tracker.isRecordingServiceAlive(): Boolean {
    return Tracker.managerInstance?.isRecordingServiceAlive()!!
}


fun Tracker.isForceSendDataServiceAlive(): Boolean {
    return Tracker.managerInstance?.isForceSendDataServiceAlive()!!
}

fun Tracker.getPendingDataAmount(): Long {
    return Tracker.managerInstance?.getPendingDataAmount()!!
}

fun Tracker.sendBackup(value: Boolean) {
    Tracker.managerInstance?.sendBackup(value)
}
