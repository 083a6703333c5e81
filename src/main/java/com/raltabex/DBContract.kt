/*
 * Names the events table and its column strings, shared by code that builds database queries.
 */
package com.raltabex

import android.provider.BaseColumns

object DBContract {
    object EventEntry : BaseColumns {
        val TABLE_NAME: String = "events"
        val COLUMN_ID: String = "rowID"
        val COLUMN_EVENT: String = "event"
        val COLUMN_STATUS: String = "status"
    }
}
