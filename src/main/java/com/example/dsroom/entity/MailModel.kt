/*
 * Plain holder, not a Room table, for two mail flags that default to true.
 */
package com.example.dsroom.entity

data class MailModel(
    val monthlyReport: Boolean = true,
    val newsletter: Boolean = true
)
