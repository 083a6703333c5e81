package com.telravio.dscore.enums

/** User types of the core, by the code the server gives them. */
enum class DSUsers(val value: Int) {
    ANONYMOUS(0),
    DS(1),
    FACEBOOK(2),
    GOOGLE(3);

    companion object {
        operator fun invoke(value: Int?): DSUsers? = values().firstOrNull { it.value == value }
    }
}
