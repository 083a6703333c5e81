/*
 * Adds a toast helper that shows any value's toString, and a string-to-JSONObject parser that
 * throws JSONException on invalid JSON.
 */
package com.raltabex.extensions

import android.content.Context
import android.widget.Toast
import org.json.JSONObject

fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT): Toast {
    val toast: Toast = Toast.makeText(context, this.toString(), duration)
    toast.show()

    return toast
}

fun String.toJson(): JSONObject {
    return JSONObject(this)
}
