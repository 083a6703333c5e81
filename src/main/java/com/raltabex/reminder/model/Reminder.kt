package com.raltabex.reminder.model

import android.location.Location
import java.util.UUID

/** A place watched by one geofence: its centre, radius in metres and the text to show. */
data class Reminder(
    val id: String = UUID.randomUUID().toString(),
    val latLng: Location?,
    val radius: Double?,
    val message: String?
)
