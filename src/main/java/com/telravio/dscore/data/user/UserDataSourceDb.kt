/*
 * Stores and reads the user's access record, session and profile through Room DAOs taken from
 * DSManagerDb's database. UserWrapper converts in both directions between networking response
 * types and database models. The database and every DAO are nullable, so when they are absent each
 * write silently does nothing and each read returns null.
 */
package com.telravio.dscore.data.user

import android.content.Context

import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.interfaces.user.UserDataSourceDbI
import com.telravio.dscore.utils.wrappers.user.UserWrapper
import com.telravio.dsnetworking.responses.account.UserResponse
import com.telravio.dsnetworking.responses.config.UserProfileResponse
import com.example.dsroom.dao.AccessDao
import com.example.dsroom.dao.UserDao
import com.example.dsroom.dao.UserProfileDao
import com.example.dsroom.manager.DSManagerDb
import com.example.dsroom.manager.DsRoomDb

class UserDataSourceDb(context: Context) : UserDataSourceDbI {

    /**
     * Each field calls DSManagerDb.getInstance again. The database itself is kept only so
     * clearSession can wipe it.
     */
    private val db: DsRoomDb? = DSManagerDb.getInstance(context).rommDb
    private val accessDaoDB: AccessDao? = DSManagerDb.getInstance(context).rommDb?.accessDao()
    private val userDaoDB: UserDao? = DSManagerDb.getInstance(context).rommDb?.userDao()
    private val userProfileDaoDB: UserProfileDao? = DSManagerDb.getInstance(context).rommDb?.userProfileDao()

    override suspend fun read(): UserResponse? {
        val userList = accessDaoDB?.getAllAccess()?.map {
            UserWrapper.map(it)
        }
        // Every stored access row is mapped, but only the first is returned. For example, rows [A,
        // B] give A, and an empty or missing table gives null.
        return if (userList?.isNotEmpty() == true)
            userList[0]
        else null
    }

    override suspend fun add(user: UserResponse) {
        accessDaoDB?.insert(
            UserWrapper.mapInvert(
                user
            )
        )
    }
    override suspend fun readUser(): DSUserSession? {
        val userModelDb = userDaoDB?.getUser()
        return userModelDb?.let { UserWrapper.mapToDsUserSession(it) }
    }

    override suspend fun addUser(user: UserResponse, request: DSUserRequest, tokenThirdParty: String): DSUserSession? {
        // Without a user DAO this returns null before mapping, so nothing is inserted.
        val userDao = userDaoDB ?: return null
        val userModelDB = UserWrapper.mapToUserModel(user, request, tokenThirdParty)
        userDao.insert(userModelDB)
        // The session is built from the model just inserted rather than read back from the
        // database, so it reflects exactly what was written.
        return UserWrapper.mapToDsUserSession(userModelDB)
    }

    override suspend fun add(userProfile: UserProfileResponse) {
        val userProfileDao = userProfileDaoDB ?: return
        val profile = UserWrapper.getUserProfile().mapInvert(userProfile)
        userProfileDao.insert(profile)
    }

    override suspend fun readProfile(): UserProfileResponse? {
        val profileModelDb = userProfileDaoDB?.getUserProfile()
        return profileModelDb?.let { UserWrapper.getUserProfile().map(it) }
    }

    override suspend fun clearSession() {
        // clearAllTables empties every table, so access, user and profile rows all go, not just
        // the session.
        db?.clearAllTables()
    }
}
