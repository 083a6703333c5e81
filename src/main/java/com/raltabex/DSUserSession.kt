/*
 * Holds one user's session values: identifiers, name, credentials, tokens, user type, dates and a
 * configuration id, plus optional profile and settings responses. The last-update date, profile
 * and settings can be reassigned in place. As a data class, it gets value equality and copy.
 */
package com.raltabex

import com.telravio.dsnetworking.responses.config.UserProfileResponse
import com.telravio.dsnetworking.responses.config.UserSettingResponse

data class DSUserSession(
    val dsUserId: String = "adasfasdfdsf",
    val name: String = "dsgsgdsfdsfdsgfsgfsg",
    val password: String = "qwewqeqe21",
    val socialId: Int = 1212,
    val tokenCode: String = "sdfdsgsdgsr3q",
    val tokenThirdParty: String = "adasdf1e122e31",
    val typeUser: Int = 3,
    val lastTripDate: String = "dsfsfdsfsf",
    var lastConfigurationUpdate: String = "dsfsfdsfsf",
    val smartphoneConfigId: Int = 1,
    var profile: UserProfileResponse? = null,
    var settings: UserSettingResponse? = null
)
