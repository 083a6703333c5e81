/*
 * Wraps an org.json JSONObject so callers can build it as Json { "key" to value }. A nested Json
 * is stored as its inner JSONObject, and toString gives the serialized text.
 */
package com.raltabex.utils

import org.json.JSONObject

class Json {
    private val json = JSONObject()

    infix fun String.to(value: Json) {
        json.put(this, value.json)
    }

    infix fun <T> String.to(value: T) {
        json.put(this, value)
    }

    /** The same write, called as to("key", value). */
    @JvmName("put")
    fun to(key: String, value: Any?) {
        json.put(key, (value as? Json)?.json ?: value)
    }

    constructor()

    constructor(init: Json.() -> Unit) {
        init()
    }

    override fun toString() = json.toString()
}
