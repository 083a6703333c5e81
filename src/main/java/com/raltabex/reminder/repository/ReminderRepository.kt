/*
 * Keeps reminders as a JSON array in private preferences and registers a Play services geofence
 * for each one, using its id as the request id. add stores the reminder first, replacing any with
 * the same id, and then registers it. remove unregisters every stored id and clears the store only
 * after that succeeds. All geofence events go to GeofenceTransitionsBroadcastReceiver through one
 * shared PendingIntent.
 */
package com.raltabex.reminder.repository

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.raltabex.reminder.model.Reminder
import com.raltabex.reminder.service.GeofenceTransitionsBroadcastReceiver
import org.json.JSONArray
import org.json.JSONObject

/** Reminders kept in preferences, each watched by a geofence of its radius around its position. */
class ReminderRepository(private val context: Context) {

    private val preferences = context.getSharedPreferences("com.raltabex.reminders", Context.MODE_PRIVATE)
    private val geofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Created once and reused by every add. From Android 12 it must be mutable so location
     * services can fill in the geofencing event.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeofenceTransitionsBroadcastReceiver::class.java)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or flags)
    }

    @SuppressLint("MissingPermission")
    fun add(reminder: Reminder, success: () -> Unit = {}, failure: (String) -> Unit = {}) {
        // Without a position no geofence can be built, so failure is reported and nothing is
        // stored.
        val location = reminder.latLng ?: return failure("reminder without position")
        // A null radius becomes 0 metres. The fence reports both entering and leaving, and it
        // never expires.
        val geofence = Geofence.Builder()
            .setRequestId(reminder.id)
            .setCircularRegion(location.latitude, location.longitude, (reminder.radius ?: 0.0).toFloat())
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()
        // An initial trigger of 0 means no event fires just because the device is already inside
        // the region when it is registered.
        val request = GeofencingRequest.Builder()
            .setInitialTrigger(0)
            .addGeofence(geofence)
            .build()
        // Kept before its geofence is registered: BootReceiver registers the stored ones again.
        save(getAll().filter { it.id != reminder.id } + reminder)
        // A missing location permission throws SecurityException synchronously. It is reported
        // through failure, but the reminder stays stored.
        try {
            geofencingClient.addGeofences(request, geofencePendingIntent)
                .addOnSuccessListener { success() }
                .addOnFailureListener { failure(it.message ?: it.toString()) }
        } catch (e: SecurityException) {
            failure(e.message ?: e.toString())
        }
    }

    /** Removes every reminder and its geofence. */
    fun remove(success: () -> Unit, failure: (String) -> Unit) {
        val ids = getAll().map { it.id }
        if (ids.isEmpty()) return success()
        geofencingClient.removeGeofences(ids)
            .addOnSuccessListener {
                save(emptyList())
                success()
            }
            .addOnFailureListener { failure(it.message ?: it.toString()) }
    }

    fun get(requestId: String?): Reminder? = getAll().firstOrNull { it.id == requestId }

    fun getAll(): List<Reminder> {
        // A missing key reads as "[]", which gives an empty list.
        val array = JSONArray(preferences.getString(REMINDERS, "[]"))
        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            val location = Location("reminder").apply {
                latitude = item.getDouble("latitude")
                longitude = item.getDouble("longitude")
            }
            // id, latitude and longitude must be present or a JSONException is thrown. A missing
            // radius reads as NaN through optDouble.
            Reminder(item.getString("id"), location, item.optDouble("radius"), item.optString("message"))
        }
    }

    /**
     * Rewrites the whole list. A null position is stored as 0.0, 0.0 and a null radius as 0.0.
     */
    private fun save(reminders: List<Reminder>) {
        val array = JSONArray()
        reminders.forEach { reminder ->
            array.put(JSONObject()
                .put("id", reminder.id)
                .put("latitude", reminder.latLng?.latitude ?: 0.0)
                .put("longitude", reminder.latLng?.longitude ?: 0.0)
                .put("radius", reminder.radius ?: 0.0)
                .put("message", reminder.message))
        }
        preferences.edit().putString(REMINDERS, array.toString()).apply()
    }

    companion object {
        private const val REMINDERS = "REMINDERS"
    }
}
