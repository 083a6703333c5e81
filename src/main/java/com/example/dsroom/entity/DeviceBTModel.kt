/*
 * Device record; every field has a default, type starting at 1.
 */
package com.example.dsroom.entity

data class DeviceBTModel (
    val id: Long = 0,
    val type : Int = 1,
    val name: String = "",
    val mac : String = "",
    val selected: Boolean = false,
    val macBT: String = "",
)
