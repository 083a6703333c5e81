/*
 * Defines the Room table row holding one user's access and configuration data, keyed by the
 * non-null dsUserId. Every other column is either nullable with a null default or a Boolean
 * defaulting to false, so a row can be built from the id alone.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name is read from the companion constant, so queries that use TABLA_NAME match this
 * annotation.
 */
@Entity(tableName = AccessModel.TABLA_NAME)
data class AccessModel(
    var apiVersion: Int? = null,
    var assistanceCallMisdn: String? = null,
    var assistanceLogoUrl: String? = null,
    var assistanceLogoBackground: String? = null,
    @PrimaryKey
    var dsUserId: String,
    var engineerId: Int? = null,
    var language: String? = null,
    var scAnimationResponse: String? = null,
    var smartPhoneConfigId: Int? = null,
    var token: String? = null,
    var userType: Int? = null,
    var lastTripDate: String? = null,
    var isWhenAgreedByBothConditions: Boolean = false,
    var variantCampaignId: Int? = null,
    var registrationCountryId: Int? = null,
    var isNew: Boolean = false,
    var registrationLat: Double? = null,
    var registrationLon: Double? = null,
    var lastConfigurationUpdate: String? = null,
    var mustAcceptNewTnC: Boolean = false
) {
    companion object{
        const val TABLA_NAME = "access_model_table"
    }
}
