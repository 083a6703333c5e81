/*
 * Declares the Room table of user accounts, with snake_case column names set per field; name and
 * password keep their property names as columns.
 */
package com.example.dsroom.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key defaults to 0 and autoGenerate is not set, so two users built without an explicit id get
 * the same primary key.
 */
@Entity(tableName = UserModel.TABLA_NAME)
data class UserModel(
    @PrimaryKey
    val id: Long = 0,
    @ColumnInfo(name = "ds_user_id")
    val dsUserId: String,
    val name: String,
    val password: String,
    @ColumnInfo(name = "social_id")
    val socialId: Int,
    @ColumnInfo(name = "token_code")
    val tokenCode: String,
    @ColumnInfo(name = "token_third_party")
    val tokenThirdParty: String,
    @ColumnInfo(name = "type_user")
    val typeUser: Int,
    @ColumnInfo(name = "last_trip_date")
    val lastTripDate: String,
    @ColumnInfo(name = "smartphone_config_id")
    val smartphoneConfigId: Int,
    @ColumnInfo(name = "last_configuration_update")
    val lastConfigurationUpdate: String,
) {
    companion object {
        const val TABLA_NAME = "user_model_table"
    }
}
