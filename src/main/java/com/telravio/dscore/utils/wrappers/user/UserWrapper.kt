/*
 * Converts user data between the Room entities (AccessModel, ProfileModel, UserModel), the
 * networking request and response types, and the core DS types, and builds the outgoing account
 * requests. All logic lives in the companion object, which is itself a Mapper between AccessModel
 * and UserResponse, so callers can call UserWrapper.map and UserWrapper.mapInvert directly. A
 * second, private Mapper for profiles is handed out through getUserProfile. Mapping toward Room
 * entities turns nulls into "", false or 0, while mapping toward network and core types passes
 * values through unchanged. The request builders add fixed values and take the device id from
 * UserFactory.secureID.
 */
package com.telravio.dscore.utils.wrappers.user

import com.telravio.dscore.data.user.DSUserSession
import com.telravio.dscore.data.user.requests.DSForgottenPasswordRequest
import com.telravio.dscore.data.user.requests.DSUploadProfileImageRequest
import com.telravio.dscore.data.user.requests.DSUserProfileRequest
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.data.user.responses.DsUserResponse
import com.telravio.dscore.factories.PreferenceFactory
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.wrapper.Mapper
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.account.AnonymousRequest
import com.telravio.dsnetworking.requests.account.ForgottenPasswordRequest
import com.telravio.dsnetworking.requests.account.UserB2BRequest
import com.telravio.dsnetworking.requests.account.UserRequest
import com.telravio.dsnetworking.requests.config.UploadProfileImageRequest
import com.telravio.dsnetworking.requests.config.UserProfileRequest
import com.telravio.dsnetworking.responses.account.UserResponse
import com.telravio.dsnetworking.responses.config.UserProfileResponse
import com.example.dsroom.entity.AccessModel
import com.example.dsroom.entity.ProfileModel
import com.example.dsroom.entity.UserModel

/**
 * The class declares no members of its own, so every mapping and builder is reached through the
 * companion, and no instance is needed.
 */
class UserWrapper : BaseWrapper() {
    /**
     * map passes all twenty fields positionally, so their order must follow UserResponse's
     * constructor parameter order. Swapping two fields of the same type in either class would
     * still compile but would put values in the wrong fields.
     */
    companion object :Mapper<AccessModel, UserResponse>{
        override fun map(input: AccessModel): UserResponse {
            return UserResponse(
                input.apiVersion,
                input.assistanceCallMisdn,
                input.assistanceLogoUrl,
                input.assistanceLogoBackground,
                input.dsUserId,
                input.engineerId,
                input.language,
                input.scAnimationResponse,
                input.smartPhoneConfigId,
                input.token,
                input.userType,
                input.lastTripDate,
                input.isWhenAgreedByBothConditions,
                input.variantCampaignId,
                input.registrationCountryId,
                input.isNew,
                input.registrationLat,
                input.registrationLon,
                input.lastConfigurationUpdate,
                input.mustAcceptNewTnC)
        }

        /**
         * Only dsUserId gets a fallback here, so AccessModel receives a non-null id while every
         * other field keeps its nullability. A response whose dsUserId is null is stored as "",
         * and mapping that entity back with map yields "" rather than null.
         */
        override fun mapInvert(input: UserResponse): AccessModel {
            return AccessModel(
                input.apiVersion,
                input.assistanceCallMisdn,
                input.assistanceLogoUrl,
                input.assistanceLogoBackground,
                input.dsUserId ?: "",
                input.engineerId,
                input.language,
                input.scAnimationResponse,
                input.smartPhoneConfigId,
                input.token,
                input.userType,
                input.lastTripDate,
                input.isWhenAgreedByBothConditions,
                input.variantCampaignId,
                input.registrationCountryId,
                input.isNew,
                input.registrationLat,
                input.registrationLon,
                input.lastConfigurationUpdate,
                input.mustAcceptNewTnC)
        }

        /**
         * Built once when the companion is initialized. Being private, it is reachable from
         * outside only through getUserProfile.
         */
        private val UserProfile :Mapper<ProfileModel,UserProfileResponse> = object :Mapper<ProfileModel, UserProfileResponse>{
            // Copies the stored profile into the network shape and renames isEmailValid to
            // emailValid. policyExpirationMonth and plateNumber are not passed, so they take the
            // constructor defaults of UserProfileResponse.
            override fun map(input: ProfileModel): UserProfileResponse {
                return UserProfileResponse(
                    name = input.name,
                    surName = input.surName,
                    email = input.email,
                    emailValid = input.isEmailValid,
                    phone = input.phone,
                    codePhoneCountry = input.codePhoneCountry,
                    birthday = input.birthday,
                    sex = input.sex,
                    countryId = input.countryId,
                    stateId = input.stateId,
                    state = input.state,
                    city = input.city,
                    address = input.address,
                    zipCode = input.zipCode,
                    memberCode = input.memberCode,
                    imageUrl = input.imageUrl,
                    age = input.age
                )
            }

            // The leading 0L fills ProfileModel's first positional parameter. Nullable text fields
            // fall back to "" and emailValid falls back to false, while sex, countryId and stateId
            // are passed as they are. policyExpirationMonth and plateNumber from the response are
            // not kept in the entity.
            override fun mapInvert(input: UserProfileResponse): ProfileModel {
                return ProfileModel(
                    0L,
                    name = input.name ?: "",
                    surName = input.surName ?: "",
                    email = input.email ?: "",
                    isEmailValid = input.emailValid ?: false,
                    phone = input.phone ?: "",
                    codePhoneCountry = input.codePhoneCountry ?: "",
                    birthday = input.birthday ?:"",
                    sex = input.sex,
                    countryId = input.countryId,
                    stateId = input.stateId,
                    state = input.state ?: "",
                    city = input.city ?: "",
                    address = input.address ?: "",
                    zipCode = input.zipCode ?: "",
                    memberCode = input.memberCode ?: "",
                    imageUrl = input.imageUrl ?: "",
                    age = input.age ?: ""
                )
            }


        }

        /**
         * Builds the session from the stored user field by field. Although the return type is
         * nullable, this always returns a new instance.
         */
        fun mapToDsUserSession(input: UserModel): DSUserSession? {
            return DSUserSession(
                dsUserId =  input.dsUserId,
                name = input.name,
                password = input.password,
                socialId = input.socialId,
                tokenCode = input.tokenCode,
                tokenThirdParty = input.tokenThirdParty,
                typeUser =  input.typeUser,
                lastTripDate = input.lastTripDate,
                lastConfigurationUpdate = input.lastConfigurationUpdate,
                smartphoneConfigId = input.smartphoneConfigId
            )
        }

        /**
         * Combines the login response with the request that produced it: name and password come
         * from the request, the third-party token from the caller, and the remaining fields from
         * the response. Missing values default to "" or 0; for example, a response with token null
         * and userType 2 gives tokenCode "" and typeUser 2. The leading 0L fills UserModel's first
         * positional parameter.
         */
        fun mapToUserModel(inputResponse: UserResponse,inputRequest: DSUserRequest,tokenThirdParty:String):UserModel{
            return UserModel(
                0L,
                dsUserId = inputResponse.dsUserId ?: "",
                name = inputRequest.mail,
                password = inputRequest.password,
                socialId = inputResponse.userType ?: 0,
                tokenCode = inputResponse.token ?: "",
                tokenThirdParty = tokenThirdParty,
                typeUser = inputResponse.userType ?: 0,
                lastTripDate = inputResponse.lastTripDate ?: "",
                smartphoneConfigId = inputResponse.smartPhoneConfigId ?: 0,
                lastConfigurationUpdate = inputResponse.lastConfigurationUpdate ?: ""
            )
        }

        /**
         * Copies the response into the core type but leaves out token, so the session token does
         * not reach DsUserResponse. This always returns an instance despite the nullable type.
         */
        fun mapToDsUserResponse(input: UserResponse): DsUserResponse?{
            return DsUserResponse(
                apiVersion = input.apiVersion,
                assistanceCallMisdn = input.assistanceCallMisdn,
                assistanceLogoUrl = input.assistanceLogoUrl,
                assistanceLogoBackground = input.assistanceLogoBackground,
                dsUserId = input.dsUserId,
                engineerId = input.engineerId,
                language = input.language,
                scAnimationResponse = input.scAnimationResponse,
                smartPhoneConfigId = input.smartPhoneConfigId,
                userType = input.userType,
                lastTripDate = input.lastTripDate,
                isWhenAgreedByBothConditions = input.isWhenAgreedByBothConditions,
                variantCampaignId = input.variantCampaignId,
                registrationCountryId = input.registrationCountryId,
                isNew = input.isNew,
                registrationLat = input.registrationLat,
                registrationLon = input.registrationLon,
                lastConfigurationUpdate = input.lastConfigurationUpdate,
                mustAcceptNewTnC = input.mustAcceptNewTnC
            )
        }

        /**
         * Pairs the user's edited fields with the caller's token for the update call. The core
         * field plate is sent as plate.
         */
        fun maptoUserProfileRequest(input:DSUserProfileRequest,token: String): UserProfileRequest{
            return UserProfileRequest(
                name = input.name,
                surName = input.surName,
                email = input.email,
                phone = input.phone,
                codePhoneCountry = input.codePhoneCountry,
                birthday = input.birthday,
                sex = input.sex,
                countryId = input.countryId,
                stateId = input.stateId,
                state = input.state,
                city = input.city,
                address = input.address,
                zipCode = input.zipCode,
                age = input.age,
                policyExpirationMonth = input.policyExpirationMonth,
                plate = input.plate,
                token = token
            )
        }

        /**
         * Builds the profile expected after an update. Fields the user can edit come from input,
         * while emailValid, memberCode and imageUrl, which the request does not carry, are taken
         * from the previous profile. When profile is null, those three fields are null. plate is
         * renamed plateNumber here.
         */
        fun maptoUserProfileResponse(input: DSUserProfileRequest,profile:UserProfileResponse?): UserProfileResponse?{
            return UserProfileResponse(
                name = input.name,
                surName = input.surName,
                email = input.email,
                emailValid = profile?.emailValid,
                phone = input.phone,
                codePhoneCountry = input.codePhoneCountry,
                birthday = input.birthday,
                sex = input.sex,
                countryId = input.countryId,
                stateId = input.stateId,
                state = input.state,
                city = input.city,
                address = input.address,
                zipCode = input.zipCode,
                memberCode = profile?.memberCode,
                imageUrl = profile?.imageUrl,
                age = input.age,
                policyExpirationMonth = input.policyExpirationMonth,
                plateNumber = input.plate
            )
        }

        /**
         * Wraps the base64 image with the caller's token; the image string is passed unchanged.
         */
        fun maptoUploadProfileImageRequest(input: DSUploadProfileImageRequest,token: String): UploadProfileImageRequest{
            return UploadProfileImageRequest(profileImageInBase64 = input.profileImageInBase64,
                    token = token
            )
        }

        /**
         * lat and lon default to 0.0 when no location is given. versionName defaults to the value
         * in com.telravio.dscore.utils, but the caller can override it.
         */
        fun makeUserRequest(user:DSUserRequest,
                            lat: Double = 0.0,
                            lon: Double = 0.0,
                            apkKey: String,
                            uuid:String,
                            language:String,
                            phoneModel:String,
                            osModel:String,
                            versionName: String = com.telravio.dscore.utils.versionName
        ):UserRequest{
            // Beyond the caller's data, this sets fixed values: agreement true, landingStatus 0
            // and an empty registrationTimeZone. imeei is read from UserFactory.secureID at call
            // time.
            return UserRequest(
                    userMail = user.mail,
                    password = user.password,
                    isWhenAgreedByBothConditions = true,
                    uuid = uuid,
                    imeei = UserFactory.secureID,
                    apkKey = apkKey,
                    language = language,
                    appVersion = versionName,
                    phoneModel = phoneModel,
                    osVersion = osModel,
                    landingStatus = 0,
                    latitude = lat,
                    longitude = lon,
                    registrationTimeZone = "",
                    tokenPush = user.tokenPush
            )
        }

        /**
         * Builds the enterprise request from the mail alone, sending the user type as the string
         * "3".
         */
        fun makeUserB2BRequest(user:DSUserRequest):UserB2BRequest {

            // The apkKey comes from the stored preference "APK_ENTERPRISE", with "" if the key is
            // absent. If getPreference() returns null, the safe call yields null and the as String
            // cast throws.
            return UserB2BRequest(
                    email = user.mail,
                    userTypeId = 3.toString(),
                    apkKey = PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "") as String
            )
        }

        /**
         * Same device fields as makeUserRequest but without credentials, agreement, timezone or
         * push token. The app version here is always the utils versionName, since no parameter
         * overrides it.
         */
        fun makeAnonymousUserRequest(lat: Double = 0.0,
                                     lon: Double = 0.0,
                                     apkKey: String,
                                     uuid:String,
                                     language:String,
                                     phoneModel:String,
                                     osModel:String):AnonymousRequest{
            return AnonymousRequest(
                    uuid = uuid,
                    imeei = UserFactory.secureID,
                    apkKey = apkKey,
                    language = language,
                    appVersion = com.telravio.dscore.utils.versionName,
                    phoneModel = phoneModel,
                    osVersion = osModel,
                    landingStatus = 0,
                    latitude = lat,
                    longitude = lon
            )
        }

        /**
         * The version comes from the caller rather than from utils, unlike the other builders.
         */
        fun makeForgottenRequest(request:DSForgottenPasswordRequest,apkKey: String,version:String): ForgottenPasswordRequest{
            return ForgottenPasswordRequest(
                email = request.mail,
                version = version,
                apkKey = apkKey)
        }

        /**
         * Creates a request that carries only the token.
         */
        fun makeBaseRequest(token:String): BaseRequest{
            return BaseRequest(token = token)
        }

        /**
         * Returns the same mapper instance on every call, because UserProfile is a val created
         * once with the companion.
         */
        fun getUserProfile():Mapper<ProfileModel,UserProfileResponse> {
            return Companion.UserProfile
        }
    }
}
