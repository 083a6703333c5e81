/*
 * Gives each preference kind a one-letter string code: B, F, I, L or S.
 */
package com.raltabex.enums

enum class DSEventsPreference(val value: String) {
        EVENT_PREFERENCE_BOOL("B"),
        EVENT_PREFERENCE_FLOAT("F"),
        EVENT_PREFERENCE_INT("I"),
        EVENT_PREFERENCE_LONG("L"),
        EVENT_PREFERENCE_STRING("S");
}
