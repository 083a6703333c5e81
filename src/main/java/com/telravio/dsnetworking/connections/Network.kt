/*
 * Sends HTTP requests through HttpURLConnection and reports each outcome to a caller-supplied
 * completion. The GET path works in four steps: it appends the query pairs to the URL, may add the
 * apkKey header, reads the whole response body as UTF-8 text, and passes the completion that text,
 * an empty string, or DS_PROBLEM_CONEXION_RED. The POST path writes a JSON string as the request
 * body and parses the reply into a JSONObject, passing an empty string if anything fails. The two
 * shorter getHttp overloads forward to the full one.
 */
package com.telravio.dsnetworking.connections

import android.net.Uri
import com.telravio.dsnetworking.enums.DSInternalErrors
import com.telravio.dsnetworking.utils.AsyncResponse
import com.telravio.dsnetworking.utils.DSLogger
import com.telravio.dsnetworking.utils.DoAsync
import com.telravio.dsnetworking.utils.DoAsyncVoid
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException

/**
 * The GET overloads also record the last outcome in the result property; each completion receives
 * its own request's outcome.
 */
class Network {

    /**
     * Log tag shared by the DSLogger calls of both request methods.
     */
    private val TAG = "TAG.ds.Network"

    /**
     * The completion can receive a String body, an empty String or a DSInternalErrors value, so
     * callers must check the type before using it.
     */
    fun getHttp(
            url: String,
            header: String = "",
            parameters: List<Pair<String, String>>? = null,
            completion: (Any) -> Unit
    ) {

        DSLogger.i(TAG, "getHttp")

        // Both processFinish and the request block capture this variable, so the block's final
        // assignment is the value handed to completion.
        var requestResult: Any = ""

        DoAsync(object :
                AsyncResponse {
            override fun processFinish(output: Any?) {
                // Hands on this request's own result that the background block below assigned, not
                // the output argument.
                completion(requestResult)

            }
        }, {

            try {


                val builtUri: Uri.Builder =
                        Uri.parse(url).buildUpon()

                parameters?.forEach {
                    builtUri.appendQueryParameter(it.first, it.second)
                }

                builtUri.build()

                // toString of the builder includes the appended query pairs.
                val urlConnection =
                        URL(builtUri.toString()).openConnection() as HttpURLConnection

                // The read limit is 10 s and the connect limit is 15 s; a timeout throws into the
                // catch and the result is "".
                urlConnection.readTimeout = 10000
                urlConnection.connectTimeout = 15000
                urlConnection.requestMethod = "GET"

                // A blank header, such as the "" passed by the shorter overloads, sends no apkKey
                // property.
                if (header.isNotBlank()) {

                    urlConnection.addRequestProperty("apkKey", header)

                }

                urlConnection.connect()

                // The status code is only printed; for an error status, inputStream throws, so a
                // 404 response ends in the catch with "".
                val response = urlConnection.responseCode

                println(response)

                val contentType = urlConnection.getHeaderField("Content-Type")

                println(contentType)


                urlConnection.inputStream?.let {
                    DSLogger.i(TAG, "ok result")

                    requestResult = urlConnection.inputStream.use {
                        it.reader(Charsets.UTF_8).use { reader -> reader.readText() }
                    }

                    println(requestResult)
                    urlConnection.inputStream.close()
                } ?: run {
                    DSLogger.i(TAG, "Result empty")
                    requestResult = ""
                }

            } catch (e: Exception) {
                println(e)

                println(url)

                // Only a host name that cannot be resolved maps to DS_PROBLEM_CONEXION_RED; every
                // other exception yields "".
                requestResult = if (e is UnknownHostException) {
                    DSInternalErrors.DS_PROBLEM_CONEXION_RED
                } else {
                    ""
                }
            }
            // The same outcome is also stored in the shared result property, which the next GET
            // overwrites.
            result = requestResult
        }).execute()
    }

    /**
     * Unlike the GET path, completion is called directly inside the block, with a JSONObject on
     * success or "" on failure.
     */
    fun postHttp(
            url: String,
            params: String,
            completion: (Any) -> Unit
    ) {
        DSLogger.i(TAG, "postHttp -->$params")

        DoAsyncVoid({

            try {
                val strURL = Uri.parse(url).buildUpon()

                try {
                    val conn: HttpURLConnection =
                            URL(strURL.toString()).openConnection() as HttpURLConnection

                    try {
                        conn.setRequestProperty(
                                "Accept",
                                "application/json"
                        )

                        conn.requestMethod = "POST"

                        // Only a connect limit of 45 s is set here; no read timeout is set in this
                        // method.
                        conn.connectTimeout = 45000

                        // The declared length is the UTF-8 byte count, not the character count, so
                        // "é" counts as 2 bytes; writing a different number of bytes makes the
                        // write fail.
                        conn.setFixedLengthStreamingMode(
                                params.toByteArray(Charsets.UTF_8).size
                        )

                        conn.setRequestProperty(
                                "Content-Type",
                                "application/json;charset=utf-8"
                        )
                        conn.useCaches = false

                        // doOutput must be set before connect so that outputStream can be written.
                        conn.doOutput = true
                        conn.doInput = true

                        conn.connect()

                        val os = BufferedWriter(
                                OutputStreamWriter(
                                        conn.outputStream,
                                        "UTF-8"
                                )
                        )

                        // use closes the writer and the connection's output stream, which
                        // completes the body before the response is read.
                        os.use {
                            it.write(params.toString())
                            it.flush()
                        }

                        var inputStream = conn.inputStream
                        var bufferedReader = BufferedReader(InputStreamReader(inputStream))
                        var buffer = StringBuffer()
                        // Every line is read; an empty body fails the JSON parse below and lands in
                        // the outer catch.
                        bufferedReader.use {
                            // The '\r' separators count as JSON whitespace, so a reply split over
                            // several lines still parses.
                            it.forEachLine { line -> buffer.append(line).append('\r') }
                        }

                        val result = JSONObject(buffer.toString())

                        DSLogger.i(TAG, "Result -->$result")

                        completion(result)
                    } finally {
                        // The connection is disconnected whether the parse succeeds or throws.
                        conn.disconnect()
                    }

                } catch (e: IOException) {
                    // Failures while connecting, writing or reading, including an error status,
                    // end here.
                    e.printStackTrace()

                    DSLogger.i(TAG, "Result Error${e.localizedMessage}")

                    completion("")
                }

            } catch (e: Exception) {
                e.printStackTrace()

                DSLogger.i(TAG, "Result Error${e.localizedMessage}")

                completion("")
            }


        }).execute()

    }

  /**
   * The caller gives a header but no query parameters.
   */
  fun getHttp(
            url: String,
            header: String,
            completion: (Any) -> Unit
    ){

  getHttp(url,
            header,
            null,
            completion)

    }

    /**
     * The empty header adds no apkKey property.
     */
    fun getHttp(
        url: String,
            completion: (Any) -> Unit
    ){

        getHttp(url,
            "",
            null,
            completion)

    }


    // Outcome of the last GET request
    lateinit var  result:Any


}
