/*
 * Non-Room settings bundle of integer-coded choices plus a nested AssitanceModel; every field has
 * a default.
 */
package com.example.dsroom.entity

data class GeneralSettingsModel(
    val unitSystem: Int = 0,
    val mapType: Int = 0,
    val assistance: AssitanceModel = AssitanceModel(),
    val phoneDateFormat: Int = 0,
    val dateFormat: Int = 0,
    val timeFormat: Int = 0,
    val language: Int = 0,
)
