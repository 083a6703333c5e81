/*
 * Defines a Room table row for a user profile: names, contact details, birthday, location and
 * member data.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id has a default, so every other field must be passed, and none may be null. Sex and the
 * country and state ids are stored as integers, while age is stored as text.
 */
@Entity(tableName = ProfileModel.TABLA_NAME)
data class ProfileModel (
    @PrimaryKey(autoGenerate = true) val id: Long=0,
    val name: String,
    val surName: String,
    val email: String,
    val isEmailValid: Boolean,
    val phone: String,
    val codePhoneCountry: String,
    val birthday: String,
    val sex: Int,
    val countryId: Int,
    val stateId: Int,
    val state: String,
    val city: String,
    val address: String,
    val zipCode: String,
    val memberCode: String,
    val imageUrl: String,
    val age: String
) {
    companion object {
        const val TABLA_NAME = "profile_model_table"
    }
}
