/*
 * Gives token, apkKey and version default getters, so an implementer overrides only the ones it
 * carries.
 */
package com.telravio.dsnetworking.interfaces

interface BaseRequestInterface {
    val token: String
        get() = ""
    val apkKey: String
        get() = ""
    val version: String
        get() = ""
}
