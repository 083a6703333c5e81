/*
 * Lists event types, each with a numeric code stored as a string from "1" to "21". No constant has
 * "13", so codes stop matching ordinal plus one from EVENT_TYPE_URBAN_SPEED_DOWN_THRESHOLD on,
 * where ordinal 12 carries "14".
 */
package com.raltabex.enums

enum class DSEvents(val value: String) {

        EVENT_TYPE_START("1"),
        EVENT_TYPE_POSITION("2"),
        EVENT_TYPE_END("3"),
        EVENT_TYPE_DETENTION("4"),
        EVENT_TYPE_ESPECIAL("5"),
        EVENT_TYPE_TIMEOUT("6"),
        EVENT_TYPE_FAILURE("7"),
        EVENT_TYPE_LATERAL_ACCELERATION("8"),
        EVENT_TYPE_VERTICAL_ACCELERATION("9"),
        EVENT_TYPE_CALL_ASSISTANCE("10"),
        EVENT_TYPE_CALL_PANIC("11"),
        EVENT_TYPE_CALL_CRASH("12"),
        EVENT_TYPE_URBAN_SPEED_DOWN_THRESHOLD("14"),
        EVENT_TYPE_HIGHWAY_SPEED_DOWN_THRESHOLD("15"),
        EVENT_TYPE_URBAN_SPEED_UP_THRESHOLD("16"),
        EVENT_TYPE_HIGHWAY_SPEED_UP_THRESHOLD("17"),
        EVENT_TYPE_NO_GPS("18"),
        EVENT_PAUSE("19"),
        EVENT_RE_START("20"),
        EVENT_TYPE_ESPECIAL_LASTLOCATION("21");

}
