/*
 * Runs HTTP GET and POST requests through the DoAsync and DoAsyncVoid helpers and hands each
 * outcome to a caller-supplied completion. A GET builds its URL from localHost(url) plus optional
 * query pairs and yields the body text, an empty string, or
 * DSInternalErrors.DS_PROBLEM_CONEXION_RED. A POST sends a JSON string and yields a parsed
 * JSONObject or an empty string. Both can add an optional apkKey header. Only GET writes the
 * shared result field.
 */
package com.raltabex.conexions

import android.net.Uri
import android.util.Log
import com.raltabex.enums.DSInternalErrors
import com.raltabex.utils.AsyncResponse
import com.raltabex.utils.DoAsync
import com.raltabex.utils.DoAsyncVoid
import com.telravio.dsnetworking.utils.localHost
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException

class DSNetwork {
    /**
     * All members live in the companion and are called on the class. Reading result before any
     * getHttp completion has run throws UninitializedPropertyAccessException.
     */
    companion object {
        /**
         * One field shared by every getHttp call; it holds the latest result and is set just
         * before that call's completion runs.
         */
        lateinit var result: Any
        private val TAG = "TAG.Tracker.DSNetwork"

        /**
         * The work block fills a captured variable, and the completion block then reads it, so the
         * completion gets whatever the work block last assigned.
         */
        fun getHttp(
            url: String,
            header: String = "",
            parameters: List<Pair<String, String>>? = null,
            completion: (Any) -> Unit
        ) {
            Log.i(TAG, "getHttp")
            // This starts as an empty string, so a path that assigns nothing still hands the
            // completion an empty string.
            var requestResult: Any = ""
            val asyncTask = DoAsync(
                AsyncResponse {
                    result = requestResult
                    completion(requestResult)
                },
                {
                    try {
                        val uri: Uri.Builder = Uri.parse(localHost(url)).buildUpon()
                        // Pairs are appended in list order, and a repeated key is added again
                        // rather than replaced.
                        parameters?.forEach { param ->
                            uri.appendQueryParameter(param.first, param.second)
                        }
                        uri.build()
                        var readResult = ""
                        val mURL = URL(uri.toString())

                        with(mURL.openConnection() as HttpURLConnection) {
                            // Both values are in milliseconds.
                            readTimeout = 10000 //10secs
                            connectTimeout = 15000 //15secs
                            requestMethod = "GET"
                            if (header.isNotBlank()) {
                                // The header is sent only for a non-blank value, so the default
                                // empty string sends none.
                                addRequestProperty("apkKey", header)
                            }

                            connect()
                            // The status is logged but not checked. For a 4xx or 5xx reply,
                            // reading inputStream throws an IOException, which ends in the catch
                            // with an empty string.
                            val statusCode = responseCode
                            println(statusCode)
                            val contentUrl = getHeaderField("Content-Type")
                            println(contentUrl)
                            if (this.inputStream == null) {
                                Log.i(TAG, "Result empty")
                                requestResult = ""
                                // Returning early still lets the completion run, and it receives
                                // this empty string.
                                return@DoAsync requestResult
                            } else {
                                Log.i(TAG, "ok result")
                                // The whole body is read as a single string through Kotlin's
                                // default UTF-8 reader.
                                this.inputStream.use { readResult = it.reader().use { reader -> reader.readText() } }
                                println(readResult)
                                requestResult = readResult
                                this.inputStream.close()
                            }
                        }

                    } catch (e: Exception) {
                        println(e)
                        println(url)
                        // Only an unknown host maps to the enum value, and timeouts or other
                        // failures give an empty string. Callers must therefore check whether they
                        // got a String or a DSInternalErrors.
                        if (e is UnknownHostException) {
                            requestResult = DSInternalErrors.DS_PROBLEM_CONEXION_RED
                        } else requestResult = ""
                    }
                }
            )
            asyncTask.execute()
        }


        /**
         * The completion is called from inside the work block. On success it gets the parsed
         * JSONObject, and on a caught exception it gets an empty string.
         */
        fun postHttp(url: String, params: String, header: String = "", completion: (Any) -> Unit) {
            Log.i(TAG, "postHttp -->$params")
            val asyncTask = DoAsyncVoid(
                {
                    try {
                        val uri: Uri.Builder = Uri.parse(localHost(url)).buildUpon()
                        val postData: String = params

                        try {
                            val mURL = URL(uri.toString())
                            with(mURL.openConnection() as HttpURLConnection) {
                                try {
                                    if (header.isNotBlank())
                                        addRequestProperty("apkKey", header)
                                    setRequestProperty("Accept", "application/json")
                                    requestMethod = "POST"
                                    connectTimeout = 45000
                                    val postDataBytes = postData.toByteArray()
                                    // The length must equal the bytes actually written.
                                    // toByteArray() and the writer both use UTF-8, so a character
                                    // such as "é" counts as 2 bytes in each.
                                    setFixedLengthStreamingMode(postDataBytes.size)
                                    setRequestProperty(
                                        "Content-Type",
                                        "application/json;charset=utf-8"
                                    )
                                    useCaches = false
                                    doOutput = true
                                    doInput = true
                                    connect()
                                    val os =
                                        BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                                    // use closes the writer and the output stream under it, which
                                    // finishes sending the body.
                                    os.use {
                                        it.write(postData)
                                        it.flush()
                                    }

                                    // For an error status this read throws an IOException, so the
                                    // caller gets an empty string.
                                    val input = inputStream
                                    val bfReader = BufferedReader(InputStreamReader(input))
                                    val sb = StringBuffer()
                                    // Every line is read; an empty reply or a parse failure reaches the
                                    // outer catch.
                                    bfReader.use { it.forEachLine { line -> sb.append(line).append("\r") } }
                                    // Lines are joined with "\r", which the JSON parser treats as
                                    // whitespace, so multi-line replies still parse.
                                    val jObjError = JSONObject(sb.toString())
                                    Log.i(TAG, "Result -->${jObjError}")
                                    completion(jObjError)

                                } finally {
                                    // The connection is released whether the exchange succeeded or
                                    // threw.
                                    disconnect()
                                }
                            }

                        } catch (e: IOException) {
                            e.printStackTrace()
                            Log.i(TAG, "Result Error${e.localizedMessage}")
                            completion("")
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.i(TAG, "Result Error${e.localizedMessage}")
                        completion("")
                    }
                })
            asyncTask.execute()
        }


        /**
         * Delegates to the full getHttp with no query parameters.
         */
        fun getHttp(url: String, header: String, completion: (Any) -> Unit) {
            getHttp(url, header, null, completion)
        }

        /**
         * Delegates with no header and no query parameters.
         */
        fun getHttp(url: String, completion: (Any) -> Unit) {
            getHttp(url, "", null, completion)
        }
    }
}
