/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and turns each outcome into
 * a DSResult. Each call builds the URL from the base string, optional path segments and query
 * parameters, then adds the caller's headers and sends the request. It reads the reply as UTF-8
 * text and passes it to validateResponse, which parses it with Gson as a BaseResponse and reports
 * Success only when the embedded response code is 200. HTTP failures without a usable body and any
 * thrown exception become DSResult.Error through generateError. Apart from a log tag the object
 * keeps no state, so calls do not depend on each other.
 */
package com.telravio.dsnetworking.connections

import android.net.Uri
import com.telravio.dsnetworking.enums.DSErrors
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.responses.account.BaseResponse
import com.telravio.dsnetworking.utils.DSLogger
import com.telravio.dsnetworking.utils.generateError
import com.telravio.dsnetworking.utils.generateTypeDSError
import com.google.gson.Gson
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Stateless singleton, so its methods can be called from any caller without setup.
 */
object Connector {

    private const val TAG: String = "TAG.ds.Connector"

    fun callGet(
            url: String, header: Map<String, Any?>? = null,
            parameters: Map<String, Any?>? = null,
            relativeUrl: List<Any>? = null
    ): DSResult {
        return try {
            var finalUrl = StringBuilder()
            finalUrl.append(url)
            // Relative Path
            relativeUrl?.forEach {
                finalUrl.append(it.toString())
                finalUrl.append("/")
            }
            // Query parameters go through Uri.Builder, which encodes keys and values, while the
            // path segments above are appended as raw text.
            val uri = Uri.parse(finalUrl.toString()).buildUpon()
            // Values url
            parameters?.forEach { (key, value) ->
                uri.appendQueryParameter(key, "$value")
            }
            uri.build()

            val finalUrlConnection = URL(uri.toString())
            val newConnection = finalUrlConnection.openConnection() as HttpURLConnection
            // Both timeouts are 90000 ms, which is 90 seconds, and only GET sets them; callPost
            // keeps the connection defaults.
            newConnection.readTimeout = 90000
            newConnection.connectTimeout = 90000
            newConnection.requestMethod = "GET"
            // Caller headers are added with addRequestProperty, which does not overwrite existing
            // values, so a caller's Content-Type is sent alongside this one instead of replacing
            // it.
            newConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // params comes from the calling
            header?.forEach { (key, value) ->
                newConnection?.addRequestProperty(key, "$value")
            }
            newConnection.doInput = true

            newConnection.connect()

            DSLogger.i(TAG, "LOG:::--------")
            DSLogger.i(TAG, "LOG:::VALUES:" + finalUrlConnection)
            DSLogger.i(TAG, "LOG:::--------")

            // Reading responseCode waits for the server's status line, so every branch below
            // depends on the request having completed.
            val responseCode = newConnection.responseCode
            // Only exactly 200 counts as success here; any other status, including other 2xx
            // codes, goes to the error below, and its body is never read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (newConnection.inputStream == null) {
                    return DSResult.Error(
                            generateError(
                                    responseCode,
                                    null,
                                    newConnection.responseMessage,
                                    null,
                                    null,
                                    null,
                                    null
                            )
                    )
                }
                // read the response
                var inputStream: InputStream? = newConnection.inputStream
                // use closes the stream and the reader once the whole body has been read into one
                // string.
                val rawData = inputStream?.use {
                    val osw = InputStreamReader(it, Charsets.UTF_8)
                    osw.use { it.readText() }
                }

                DSLogger.i(TAG, "LOG:::--------")
                DSLogger.i(TAG, "LOG:::RESPONSE:" + rawData)
                DSLogger.i(TAG, "LOG:::--------")

                newConnection.inputStream.close()
                // A null body becomes an empty string, which validateResponse then turns into an
                // unhandled-error result.
                return validateResponse(rawData.orEmpty())
            }
            DSLogger.i(TAG, "Result empty")
            // The error carries the HTTP status and its message because no body is parsed on this
            // path.
            return DSResult.Error(
                    generateError(
                            responseCode,
                            null,
                            newConnection.responseMessage,
                            null,
                            null,
                            null,
                            null
                    )
            )
        } catch (e: Exception) {
            DSLogger.i(TAG, "LOG:::--------")
            DSLogger.i(TAG, "LOG:::RESPONSE:" + e)
            DSLogger.i(TAG, "LOG:::--------")
            // Any exception from URL building, connecting or reading ends here, and
            // generateTypeDSError picks the error type from the exception message.
            DSResult.Error(generateError(generateTypeDSError(e.message), null, e.localizedMessage, null, null, null, null))
        }
    }

    /**
     * Sends body as UTF-8 JSON with JSON Content-Type and Accept headers. Unlike callGet, a
     * non-200 reply with an error body is still parsed by validateResponse, so the server's own
     * error payload becomes the result.
     */
    fun callPost(
            url: String,
            header: Map<String, Any?>? = null,
            parameters: Map<String, Any?>? = null,
            body: String = ""
    ): DSResult {
        return try {
            val uri = Uri.parse(url).buildUpon()
            // Values url
            parameters?.forEach { (key, value) ->
                uri.appendQueryParameter(key, value.toString())
            }
            uri.build()

            val finalUrl = URL(uri.toString())
            val newConnection = finalUrl.openConnection() as HttpURLConnection
            newConnection.requestMethod = "POST"
            newConnection.setRequestProperty("Content-Type", "application/json")
            newConnection.setRequestProperty("Accept", "application/json")
            // params comes from the calling
            header?.forEach { (key, value) ->
                newConnection?.addRequestProperty(key, "$value")
            }
            newConnection.doInput = true
            newConnection.doOutput = true

            DSLogger.i(TAG, "LOG:::--------")
            DSLogger.i(TAG, "LOG:::VALUES:" + finalUrl + " - " + body)
            DSLogger.i(TAG, "LOG:::--------")

            // Writing the body must come before responseCode is read, because reading the status
            // sends the request and after that no more output can be written.
            val wr = DataOutputStream(newConnection.outputStream)
            wr.write(body.toByteArray(Charsets.UTF_8))
            wr.flush()
            wr.close()

            val responseCode = newConnection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (newConnection.inputStream != null) {
                    // read the response
                    val rawData = newConnection?.inputStream?.use {
                        val osw = InputStreamReader(it, Charsets.UTF_8)
                        osw.use { it.readText() }
                    }

                    DSLogger.i(TAG, "LOG:::--------")
                    DSLogger.i(TAG, "LOG:::RESPONSE:" + rawData)
                    DSLogger.i(TAG, "LOG:::--------")

                    newConnection.inputStream.close()

                    return validateResponse(rawData.orEmpty())
                }
                val emptyRawData = newConnection.inputStream.use {
                    val osw = InputStreamReader(it, Charsets.UTF_8)
                    osw.use { it.readText() }
                }

                DSLogger.i(TAG, "LOG:::--------")
                DSLogger.i(TAG, "LOG:::RESPONSE:" + emptyRawData)
                DSLogger.i(TAG, "LOG:::--------")

                newConnection.inputStream.close()
                return DSResult.Error(
                        generateError(
                                responseCode,
                                null,
                                newConnection.responseMessage,
                                null,
                                null,
                                null,
                                null
                        )
                )
            }
            // With no error body there is nothing to parse, so the HTTP status and message form
            // the error.
            if (newConnection.errorStream == null) {
                DSLogger.i(TAG, "Result empty")
                return DSResult.Error(
                        generateError(
                                responseCode,
                                null,
                                newConnection.responseMessage,
                                null,
                                null,
                                null,
                                null
                        )
                )
            }
            // The error body is parsed like a normal reply; if it embeds code 200,
            // validateResponse returns Success even though the HTTP status was not 200.
            val errorRawData = newConnection?.errorStream?.use {
                val osw = InputStreamReader(it, Charsets.UTF_8)
                osw.use { it.readText() }
            }
            DSLogger.i(TAG, "LOG:::--------")
            DSLogger.i(TAG, "LOG:::RESPONSE:" + errorRawData)
            DSLogger.i(TAG, "LOG:::--------")
            newConnection.errorStream.close()
            return validateResponse(errorRawData.orEmpty())
        } catch (e: Exception) {
            DSLogger.i(TAG, "LOG:::--------")
            DSLogger.i(TAG, "LOG:::RESPONSE:" + e)
            DSLogger.i(TAG, "LOG:::--------")
            DSResult.Error(generateError(generateTypeDSError(e.message), null, e.localizedMessage, null, null, null, null))
        }
    }

    /**
     * A body such as {"response":{"code":200}} gives Success carrying the raw text, and code 401
     * gives Error with the parsed response. If the code is missing, the error holds the response
     * object as parsed. An empty body makes Gson return null, and reading its response then
     * throws, which the catch turns into the unhandled error.
     */
    private fun validateResponse(rawData: String): DSResult {
        return try {
            val gson = Gson()
            val rawResponse = gson.fromJson(rawData, BaseResponse::class.java)
            rawResponse?.response?.code?.let {
                return if (it == 200) {
                    DSResult.Success(rawData)
                } else {
                    DSResult.Error(rawResponse.response)
                }
            } ?: run {
                DSResult.Error(rawResponse.response)
            }
        } catch (e: Exception) {
            // The ordinal of DS_UNHANDLED_ERROR is used as the error code, so it changes if the
            // enum's constants are reordered.
            DSResult.Error(generateError(DSErrors.DS_UNHANDLED_ERROR.ordinal))
        }
    }
}
