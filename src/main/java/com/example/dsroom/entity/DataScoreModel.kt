/*
 * Immutable score record; every field has a default, so a no-argument constructor works.
 */
package com.example.dsroom.entity

data class DataScoreModel(
    val id: Long = 0,
    val trips: Int = 0,
    val miles: Int = 0,
    val time : Int = 0,
    val incidents : Int = 0,
    val score : Int = 0,
    val smartCoins: Int = 0,
    val dateInfo: String = ""
)
