/*
 * String codes "1" to "4" for four kinds of URL.
 */
package com.raltabex.enums

enum class DSUrlType(val value: String) {

        SMART_CONFIG_URL("1"),
        VALIDATE_APKKEY_URL("2"),
        CREATE_ANONIMOUS_URL("3"),
        ADD_FRAMES_QUEUE_URL("4");
}
