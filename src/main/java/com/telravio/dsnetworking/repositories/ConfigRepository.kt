/*
 * Wraps each configuration endpoint of the remote server as a suspend call. Each method moves to
 * the IO dispatcher and builds a header map holding either the APK key or the user token. It sends
 * the request through Connector.callGet or Connector.callPost to a URL under server. If the result
 * is DSResult.Success, it replaces the raw string with a model parsed by Gson; any other result
 * comes back unchanged. Some methods parse only what getKey returns for "Data", while others parse
 * the whole body, and any exception while parsing makes the method return the original raw
 * Success.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.ConfigRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.config.AcceptTermsAndConditionsRequest
import com.telravio.dsnetworking.requests.config.AssistanceRequest
import com.telravio.dsnetworking.requests.config.GeneralSettingsRequest
import com.telravio.dsnetworking.requests.config.NotificationSettingsRequest
import com.telravio.dsnetworking.requests.config.PhoneSettingsRequest
import com.telravio.dsnetworking.requests.config.SetAssistanceRequest
import com.telravio.dsnetworking.requests.config.UploadProfileImageRequest
import com.telravio.dsnetworking.requests.config.UserAddressRequest
import com.telravio.dsnetworking.requests.config.UserProfileRequest
import com.telravio.dsnetworking.requests.config.VitRequest
import com.telravio.dsnetworking.responses.DSErrorResponse
import com.telravio.dsnetworking.responses.account.BaseResponse
import com.telravio.dsnetworking.responses.config.ConfigurationResponse
import com.telravio.dsnetworking.responses.config.InsuranceListResponse
import com.telravio.dsnetworking.responses.config.SettingsResponse
import com.telravio.dsnetworking.responses.config.TermsAndConditionsDataResponse
import com.telravio.dsnetworking.responses.config.UploadProfileImageResponse
import com.telravio.dsnetworking.responses.config.UserProfileResponse
import com.telravio.dsnetworking.utils.APK_KEY
import com.telravio.dsnetworking.utils.COUNTRY_CODE
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Has no fields of its own; every call builds its own header map and Gson instances, so calls
 * share no mutable state declared here.
 */
object ConfigRepository : ConfigRepositoryInterface {
    override suspend fun getConfig(apkKey: String): DSResult {
        // withContext suspends the caller while the network call and JSON parsing run on
        // Dispatchers.IO, then resumes it with the DSResult built inside the block.
        return withContext(Dispatchers.IO) {
            // Unlike every other method here, this one authenticates with the APK key rather than
            // a user token, so it can run before anyone signs in.
            val headers = hashMapOf(APK_KEY to apkKey)
            val response = Connector.callGet(
                "${server}/Common/ConfigurationByApk",
                headers
            )
            // Only a Success carries a body worth parsing; any other DSResult variant skips the
            // try block and is returned as-is below.
            if (response is DSResult.Success) {
                try {
                    // The hard cast, the getKey lookup and Gson all sit inside the try, so a
                    // non-String payload, a missing "Data" key or malformed JSON all land in the
                    // catch.
                    val newResponse = Gson().fromJson(
                        getKey(response.data as String, "Data"),
                        ConfigurationResponse::class.java
                    )
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    // The fallback is still a Success, but its data is the unparsed String, so
                    // callers must check the type of data and not just the Success case.
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun getProfile(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callGet(
                "${server}/config/UserProfile",
                headers
            )
            if (response is DSResult.Success) {
                try {
                    // The profile model is read from the "Data" field alone, not from the whole
                    // response body.
                    val newResponse = Gson().fromJson(
                        getKey(response.data as String, "Data"),
                        UserProfileResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setProfile(request: UserProfileRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callPost(
                "${server}/config/UserProfile",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    // With `as? String`, a non-String payload becomes null, and Gson returns null
                    // for a null string instead of throwing. That case yields Success(null) rather
                    // than the raw fallback. The whole body is parsed into BaseResponse here,
                    // unlike getProfile, which reads only "Data".
                    val newResponse = Gson().fromJson(response.data as? String, BaseResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun getAssistance(request: AssistanceRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            // The country code travels in a separate map given to callGet as its third argument,
            // not in the headers.
            val body = hashMapOf(COUNTRY_CODE to request.countryCode)
            val response = Connector.callGet(
                "${server}/config/Assistance/Get",
                headers, body
            )
            if (response is DSResult.Success) {
                try {
                    // The whole response body is mapped to InsuranceListResponse, with no "Data"
                    // unwrapping.
                    val newResponse = Gson().fromJson(response.data as? String, InsuranceListResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setAssistance(request: SetAssistanceRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            // Posts the serialized SetAssistanceRequest and expects the same list shape that
            // getAssistance returns, parsed into InsuranceListResponse.
            val response = Connector.callPost(
                "${server}/config/Assistance/Get",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    val newResponse = Gson().fromJson(response.data as? String, InsuranceListResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setVit(request: VitRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callPost(
                "${server}/config/Vit",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    // The reply to a setter call is parsed from the whole body into
                    // DSErrorResponse. setUserAddress, setPhoneSettings, setNotificationSettings,
                    // setGeneralSettings and acceptTermsAndConditions use this same model.
                    val newResponse = Gson().fromJson(response.data as? String, DSErrorResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setUserAddress(request: UserAddressRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callPost(
                "${server}/config/UserAddress",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    val newResponse = Gson().fromJson(response.data as? String, DSErrorResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setUploadImage(request: UploadProfileImageRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            // The image goes inside the JSON body built from UploadProfileImageRequest, not as a
            // multipart upload.
            val response = Connector.callPost(
                "${server}/config/Profile/UploadImage",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    // Image upload replies have their own model, UploadProfileImageResponse,
                    // parsed from the whole body.
                    val newResponse = Gson().fromJson(response.data as? String, UploadProfileImageResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setPhoneSettings(request: PhoneSettingsRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callPost(
                "${server}/config/PhoneSettings",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    val newResponse = Gson().fromJson(response.data as? String, DSErrorResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun getSettings(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            // A GET that sends only the token header; settings are looked up from the token alone.
            val response = Connector.callGet(
                "${server}/config/Settings",
                headers
            )
            if (response is DSResult.Success) {
                try {
                    // The settings model is read from the "Data" field, so a reply without that
                    // key falls through to the raw response in the catch.
                    val newResponse = Gson().fromJson(
                        getKey(response.data as String, "Data"),
                        SettingsResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setNotificationSettings(request: NotificationSettingsRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callPost(
                "${server}/config/NotificationSettings",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    val newResponse = Gson().fromJson(response.data as? String, DSErrorResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun setGeneralSettings(request: GeneralSettingsRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            val response = Connector.callPost(
                "${server}/config/GeneralSettings",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    // The general settings reply uses the same whole-body DSErrorResponse parse as
                    // the other setters; a null or non-String payload gives Success(null).
                    val newResponse = Gson().fromJson(response.data as? String, DSErrorResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun getTermsAndConditions(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            // Fetches the terms and conditions with the token as the only input.
            val response = Connector.callGet(
                "${server}/config/GetTnC",
                headers
            )
            if (response is DSResult.Success) {
                try {
                    // The TypeToken keeps the element type that generics erase at runtime. Without
                    // it, Gson would fill the list with generic maps instead of
                    // TermsAndConditionsDataResponse objects.
                    val listType = object : TypeToken<List<TermsAndConditionsDataResponse>>() {}.type
                    // "Data" must hold a JSON array here. An object or other scalar makes Gson
                    // throw, and the raw Success is returned. An empty array gives Success with an
                    // empty list.
                    val newResponse = Gson().fromJson<List<TermsAndConditionsDataResponse>>(
                        getKey(response.data as String, "Data"), listType
                    )
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

    override suspend fun acceptTermsAndConditions(request: AcceptTermsAndConditionsRequest): DSResult {
        return withContext(Dispatchers.IO) {
            val headers = hashMapOf(TOKEN to request.token)
            // The acceptance is posted as the full serialized request, with the token repeated in
            // the header.
            val response = Connector.callPost(
                "${server}/config/AcceptTnC",
                headers,
                body = Gson().toJson(request)
            )
            if (response is DSResult.Success) {
                try {
                    // As with the other setters, the whole body becomes a DSErrorResponse, and a
                    // failed parse leaves the caller holding the raw String.
                    val newResponse = Gson().fromJson(response.data as? String, DSErrorResponse::class.java)
                    return@withContext DSResult.Success(newResponse)
                } catch (e: Exception) {
                    return@withContext response
                }
            }
            return@withContext response
        }
    }

}
