/*
 * Sends user-account calls to the networking layer. Each method turns app-level requests and
 * device details into a network request, mostly through UserWrapper, and forwards it to the
 * matching DSManagerNetwork call. The DSResult comes back unchanged. The only state is the
 * DSManagerNetwork instance fetched once at construction. Login and register share one request
 * builder, and in B2B mode apkKey fills the slot that otherwise carries the device uuid.
 */
package com.telravio.dscore.data.user

import android.content.Context

import com.telravio.dscore.data.user.requests.DSForgottenPasswordRequest
import com.telravio.dscore.data.user.requests.DSUploadProfileImageRequest
import com.telravio.dscore.data.user.requests.DSUserProfileRequest
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.interfaces.user.UserDataSourceNetworkI
import com.telravio.dscore.utils.wrappers.user.UserWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest

import kotlin.Pair

class UserDataSourceNetwork(context: Context) : UserDataSourceNetworkI {

    private val userDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun getRegisterLoginB2B(request: DSUserRequest, apkKey: String): DSResult {
        return userDaoNetwork.getRegisterLoginB2B(UserWrapper.makeUserB2BRequest(request))
    }

    override suspend fun getLogin(
        request: DSUserRequest,
        latLon: Pair<Double, Double>,
        apkKey: String,
        uuid: String,
        language: String,
        phoneModel: String,
        osModel: String,
        isB2B: Boolean,
        versionName: String,
    ): DSResult {
        // latLon.first and latLon.second go in as two separate coordinates in that order. With
        // isB2B true, apkKey "K" and uuid "U", "K" is sent in both key slots. With isB2B false,
        // "K" and "U" are sent.
        val finalRequest =
            UserWrapper.makeUserRequest(
                request,
                latLon.first,
                latLon.second,
                apkKey,
                if (isB2B) apkKey else uuid,
                language,
                phoneModel,
                osModel,
                versionName
            )
        return userDaoNetwork.getLogin(finalRequest)
    }

    override suspend fun getRegister(
        request: DSUserRequest,
        latLon: Pair<Double, Double>,
        apkKey: String,
        uuid: String,
        language: String,
        phoneModel: String,
        osModel: String,
        isB2B: Boolean,
    ): DSResult {
        // Builds the same request as getLogin with the same B2B switch, except that versionName is
        // not passed to the builder.
        return userDaoNetwork.getRegister(
            UserWrapper.makeUserRequest(
                request,
                latLon.first,
                latLon.second,
                apkKey,
                if (isB2B) apkKey else uuid,
                language,
                phoneModel,
                osModel
            )
        )
    }

    override suspend fun setPassword(request: DSForgottenPasswordRequest, apkKey: String, version: String): DSResult {
        // Both apkKey and version are folded into the forgotten-password request by the wrapper.
        return userDaoNetwork.setPassword(UserWrapper.makeForgottenRequest(request, apkKey, version))
    }

    override suspend fun getProfile(request: String): DSResult {
        // The string is wrapped straight into a BaseRequest with no UserWrapper mapping.
        return userDaoNetwork.userProfile(BaseRequest(request))
    }

    override suspend fun setProfile(request: DSUserProfileRequest, token: String): DSResult {
        // maptoUserProfileRequest combines the profile fields and the token into one network
        // request.
        return userDaoNetwork.setProfile(UserWrapper.maptoUserProfileRequest(request, token))
    }

    override suspend fun uploadPhoto(
        request: DSUploadProfileImageRequest,
        token: String
    ): DSResult {
        // The token travels inside the upload request built by maptoUploadProfileImageRequest.
        return userDaoNetwork.uploadPhoto(UserWrapper.maptoUploadProfileImageRequest(request, token))
    }

    override suspend fun getAnonymousRegister(
        latLon: Pair<Double, Double>,
        apkKey: String,
        uuid: String,
        language: String,
        phoneModel: String,
        osModel: String
    ): DSResult {
        // No DSUserRequest and no B2B switch are involved here, so the device uuid is always sent
        // as the identifier.
        return userDaoNetwork.getAnonymous(
            UserWrapper.makeAnonymousUserRequest(
                latLon.first,
                latLon.second,
                apkKey,
                uuid,
                language,
                phoneModel,
                osModel
            )
        )
    }

    override suspend fun agreementsTermns(token: String): DSResult {
        // Only the token is sent, wrapped by makeBaseRequest; deleteUser builds its request the
        // same way.
        return userDaoNetwork.agreementsTermns(UserWrapper.makeBaseRequest(token))
    }

    override suspend fun deleteUser(token: String): DSResult {
        return userDaoNetwork.deleteUser(UserWrapper.makeBaseRequest(token))
    }
}
